package com.example.zxls.myapplication;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the launcher activity MainActivityZ against the stubs/ server and prints the card titles. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        RecyclerView grid = Robolectric.buildActivity(MainActivityZ.class).setup().get().findViewById(R.id.recyclerView);
        until(() -> grid.getChildCount() > 0 && imagesShown(grid));
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("card: " + ((TextView) grid.getChildAt(i).findViewById(R.id.masonry_item_title)).getText());
        }
    }

    static boolean imagesShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            SimpleDraweeView image = grid.getChildAt(i).findViewById(R.id.my_image_view);
            if (!((GenericDraweeHierarchy) image.getHierarchy()).hasImage()) return false;
        }
        return true;
    }
}
