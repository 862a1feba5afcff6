/*
 * Shows one card template: it downloads the template's layer list, adds an input for each text or
 * photo layer, and redraws the card bitmap whenever layers load or a cropped photo arrives.
 * PageTask runs off the main thread, parses or reuses the layer list and prefetches every layer
 * image into Fresco's cache; its onPostExecute then stores the list in layers and calls drawCard.
 * A photo goes through two activity results: PICK_PHOTO passes the chosen image to crop, and
 * CROP_PHOTO saves the cropped bitmap, points the layer at that file and reruns PageTask with a
 * null address. photoLayer must be set by a photo button before either result arrives.
 */
package com.example.zxls.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to tell the picker result from the crop result.
     */
    private static final int PICK_PHOTO = 1;
    private static final int CROP_PHOTO = 2;
    /**
     * Template name from the launching intent, used as the title and as the prefix of every saved
     * file name.
     */
    private String name;
    /**
     * Stays null until the first PageTask succeeds, and that null is what makes onPostExecute
     * build the input views only once.
     */
    private List<HashMap<String, String>> layers;
    /**
     * Keyed by layer name, so text layers that share a name share one entry, and only the last box
     * created is read by drawCard.
     */
    private HashMap<String, EditText> textBoxes = new HashMap<String, EditText>();
    //等待照片的图层
    private HashMap<String, String> photoLayer;
    private ImageView cardImage;
    /**
     * Output folder for finished cards (name.png) and cropped photos (name_layer.png).
     */
    private final File kadou = new File(Environment.getExternalStorageDirectory(), "Kadou");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);
        name = getIntent().getStringExtra("name");
        setTitle(name);
        cardImage = findViewById(R.id.card_image);
        findViewById(R.id.make_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved bitmap is a fresh draw that includes whatever is typed in the boxes at
                // the moment of the tap.
                save(drawCard(), new File(kadou, name + ".png"));
            }
        });
        new PageTask().execute(getIntent().getStringExtra("PageUrl"));
    }

    //下载并解析图层（地址为空时沿用已有图层），先把图片取进 Fresco 的内存缓存，Layer 就能立刻画出来
    private class PageTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {
        @Override
        protected List<HashMap<String, String>> doInBackground(String... urls) {
            // Starting from the current list lets a null address reuse the loaded layers,
            // including a photo path changed in onActivityResult.
            List<HashMap<String, String>> result = layers;
            try {
                if (urls[0] != null) {
                    InputStream input = new URL(urls[0]).openStream();
                    result = new PullLayerParser().parse(input);
                    input.close();
                }
            } catch (Exception e) {
                Log.e("page", urls[0], e);
                // A failed download or parse yields null, which onPostExecute ignores, leaving the
                // screen as it was.
                return null;
            }
            for (HashMap<String, String> lay : result) {
                if (lay.get("图片来源") != null) {
                    try {
                        // Blocks this background thread until the pipeline finishes decoding, then
                        // closes the returned reference at once, because only the cache entry is
                        // wanted.
                        CloseableReference.closeSafely(DataSources.waitForFinalResult(
                                Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(lay.get("图片来源")), this)));
                    } catch (Throwable e) {
                        // One bad image is only logged, so the remaining layers are still
                        // prefetched and the list is still returned.
                        Log.e("page", lay.get("图片来源"), e);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            if (result == null) return;
            // Controls are added only for the first list, so later runs just replace layers and
            // redraw, and the text boxes keep their contents.
            if (layers == null) addBoxes(result);
            layers = result;
            drawCard();
        }
    }

    private void addBoxes(List<HashMap<String, String>> layers) {
        LinearLayout boxes = findViewById(R.id.boxes);
        for (final HashMap<String, String> lay : layers) {
            // Text and path-text layers both get a plain text box, and layers that are neither
            // text nor photo get no control.
            if (lay.get("图层类型").equals("文字") || lay.get("图层类型").equals("路径文字")) {
                EditText box = new EditText(this);
                box.setHint(lay.get("图层名称"));
                textBoxes.put(lay.get("图层名称"), box);
                // Inserting at childCount - 1 keeps whatever view is last in the container below
                // the new controls.
                boxes.addView(box, boxes.getChildCount() - 1);
            } else if (lay.get("图层类型").equals("照片")) {
                Button button = new Button(this);
                button.setText(lay.get("图层名称"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reference points into the layers list, so later edits to this map
                        // change what drawCard draws.
                        photoLayer = lay;
                        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
                    }
                });
                boxes.addView(button, boxes.getChildCount() - 1);
            }
        }
        findViewById(R.id.make_card).setEnabled(true);
    }

    //按图层画出贺卡并显示
    private Bitmap drawCard() {
        // The canvas spans from 0,0 to the farthest end corner of any layer: for example, layers
        // ending at 300,400 and 200,500 give a 300 by 500 bitmap.
        int width = 0, height = 0;
        for (HashMap<String, String> lay : layers) {
            width = Math.max(width, Integer.parseInt(lay.get("终点横坐标")));
            height = Math.max(height, Integer.parseInt(lay.get("终点纵坐标")));
        }
        //空的文字框不放进去，它的图层就不画
        HashMap<String, String> texts = new HashMap<String, String>();
        for (Map.Entry<String, EditText> box : textBoxes.entrySet()) {
            if (box.getValue().length() > 0) texts.put(box.getKey(), box.getValue().getText().toString());
        }
        Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Layer().draw(card, texts, layers);
        cardImage.setImageBitmap(card);
        return card;
    }

    private void save(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            Log.e("save", file + ": " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or cropper, or one that returns no intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == PICK_PHOTO) {
            crop(data.getData());
        } else if (requestCode == CROP_PHOTO) {
            File file = new File(kadou, name + "_" + photoLayer.get("图层名称") + ".png");
            // The bitmap comes back inside the intent because crop asked for return-data.
            save(data.getParcelableExtra("data"), file);
            Uri uri = Uri.fromFile(file);
            // The path is the same each time a photo is chosen for this layer, so the old decoded
            // image must be dropped, or the cache would keep serving it.
            Fresco.getImagePipeline().evictFromCache(uri);
            // This updates the map inside layers, since photoLayer is one of its elements.
            photoLayer.put("图片来源", uri.toString());
            // A null address skips the download, so the task only prefetches the new photo and
            // redraws.
            new PageTask().execute((String) null);
        }
    }

    //把照片交给裁剪应用裁成图层的大小：没有就提示，只有一个就直接打开，有几个就让用户选
    private void crop(Uri picture) {
        // The crop size is the layer box: for example, start 50,100 and end 350,500 give 300 by
        // 400. It is sent both as aspect ratio and as output size, so the crop matches the layer
        // exactly.
        int width = Integer.parseInt(photoLayer.get("终点横坐标")) - Integer.parseInt(photoLayer.get("起点横坐标"));
        int height = Integer.parseInt(photoLayer.get("终点纵坐标")) - Integer.parseInt(photoLayer.get("起点纵坐标"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(picture, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("return-data", true);
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        if (apps.isEmpty()) {
            Toast.makeText(this, R.string.no_crop_app, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<CropOption> options = new ArrayList<CropOption>();
        for (ResolveInfo app : apps) {
            CropOption option = new CropOption();
            option.icon = app.loadIcon(getPackageManager());
            option.title = app.loadLabel(getPackageManager());
            // Each option copies the shared intent and pins it to one app's component, so the
            // chosen app gets the same extras.
            option.appIntent = new Intent(intent).setClassName(app.activityInfo.packageName, app.activityInfo.name);
            options.add(option);
        }
        if (options.size() == 1) {
            startActivityForResult(options.get(0).appIntent, CROP_PHOTO);
            return;
        }
        //每一项是裁剪应用的图标和标题
        ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this, android.R.layout.select_dialog_item, options) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // select_dialog_item is a single TextView, and without this override ArrayAdapter
                // would show each option's toString instead of its label and icon.
                TextView item = (TextView) super.getView(position, view, parent);
                item.setText(getItem(position).title);
                item.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
                return item;
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.choose_crop_app)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The dialog position is an index into options because the adapter was
                        // built from that list.
                        startActivityForResult(options.get(item).appIntent, CROP_PHOTO);
                    }
                }).show();
    }
}
