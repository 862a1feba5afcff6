package com.example.zxls.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the launcher activity MainActivityZ against the stubs/ server, prints the card titles and saves target/home.png. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivityZ.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        until(() -> grid.getChildCount() > 0 && imagesShown(grid));
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("card: " + ((TextView) grid.getChildAt(i).findViewById(R.id.masonry_item_title)).getText());
        }
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Fresco fades the pictures in by the clock, which Robolectric moves only when asked
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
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
