/*
 * Binds each string map in the given list to one card. The background color comes from the
 * 字体红色分量/字体绿色分量/字体蓝色分量 keys, the title from name, and the drawee image from imageUrl, sized by the
 * imageWidth/imageHeight ratio. The list is kept by reference, so the owner's inserts appear once
 * it calls the matching notify method.
 */
package com.example.zxls.myapplication;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

public class MasonryAdapter extends RecyclerView.Adapter<MasonryAdapter.MasonryView> {
    private List<HashMap<String, String>> list;
    private HashMap<String, String> info;

    public MasonryAdapter(List<HashMap<String, String>> list) {
        this.list = list;
    }


    /**
     * Holds the card, image and title views, found once per inflated item, so binding does not
     * search the view tree again.
     */
    public static class MasonryView extends RecyclerView.ViewHolder {
        SimpleDraweeView draweeView;
        TextView textView;
        CardView mCardView;

        public MasonryView(View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.cardv);
            draweeView = itemView.findViewById(R.id.my_image_view);
            textView = itemView.findViewById(R.id.masonry_item_title);
        }


    }

    @Override
    public MasonryView onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.masonry_item, viewGroup, false);
        return new MasonryView(view);
    }

    @Override
    public void onBindViewHolder(MasonryView masonryView, int position) {
        // Only the red key is checked; when it is present, the green and blue keys must be too.
        // Without it the card is white.
        if (list.get(position).get("字体红色分量") != null) {
            masonryView.mCardView.setCardBackgroundColor(Color.argb(255, Integer.parseInt(list.get(position).get("字体红色分量")), Integer.parseInt(list.get(position).get("字体绿色分量")), Integer.parseInt(list.get(position).get("字体蓝色分量"))));
        } else {
            masonryView.mCardView.setCardBackgroundColor(Color.WHITE);
        }
        masonryView.textView.setText(list.get(position).get("name"));
        Uri uri = Uri.parse(list.get(position).get("imageUrl"));
        // Every item needs imageWidth and imageHeight, and the drawee's height is its width
        // divided by their ratio. For example, 276 by 88 gives about 3.14, so a 314-pixel-wide
        // view is about 100 pixels tall.
        float w = Float.parseFloat(list.get(position).get("imageWidth"));
        float h = Float.parseFloat(list.get(position).get("imageHeight"));
        masonryView.draweeView.setAspectRatio(w / h);
        masonryView.draweeView.setImageURI(uri);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
