/*
 * Draws one layer onto a 300x60 bitmap with Layer.draw and checks the result by pixels. Left,
 * centre and right alignment must move the text's ink rightwards, stroke keys must add a blue
 * outline around red text, and an 图像 layer's picture must already be drawn when draw returns.
 * drawLayer builds the layer from a fixed base that the extra key and value pairs can override.
 */
package com.example.zxls.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LayerTest {
    /**
     * Gives the 祝福 layer the text Hi, so its text layer has something to draw.
     */
    private static final HashMap<String, String> TEXTS = new HashMap<String, String>(Collections.singletonMap("祝福", "Hi"));

    /** A red 文字 layer named 祝福 over the whole 300x60 bitmap, with the given keys and values added or replaced. */
    private static Bitmap drawLayer(HashMap<String, String> texts, String... keysAndValues) {
        HashMap<String, String> lay = new HashMap<String, String>();
        String[] base = {"图层类型", "文字", "图层名称", "祝福", "字体大小", "30", "起点横坐标", "0", "起点纵坐标", "0",
                "终点横坐标", "300", "终点纵坐标", "60", "字体红色分量", "255", "字体绿色分量", "0", "字体蓝色分量", "0"};
        for (int i = 0; i < base.length; i += 2) lay.put(base[i], base[i + 1]);
        // The extra pairs are put after the base, so a repeated key replaces the base value.
        for (int i = 0; i < keysAndValues.length; i += 2) lay.put(keysAndValues[i], keysAndValues[i + 1]);
        Bitmap bmp = Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888);
        new Layer().draw(bmp, texts, Collections.singletonList(lay));
        return bmp;
    }

    private static int leftmostInk(Bitmap bmp) {
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                // Scans column by column and returns the first column holding any non-transparent
                // pixel, or -1 for a blank bitmap.
                if (Color.alpha(bmp.getPixel(x, y)) != 0) return x;
            }
        }
        return -1;
    }

    private static int count(Bitmap bmp, int colour) {
        int n = 0;
        for (int x = 0; x < bmp.getWidth(); x++) {
            for (int y = 0; y < bmp.getHeight(); y++) {
                // Colours must match exactly, so antialiased edges are not counted.
                if (bmp.getPixel(x, y) == colour) n++;
            }
        }
        return n;
    }

    @Test
    public void textLayerRules() {
        int left = leftmostInk(drawLayer(TEXTS, "文字排版", "左对齐"));
        int centre = leftmostInk(drawLayer(TEXTS, "文字排版", "居中"));
        int right = leftmostInk(drawLayer(TEXTS, "文字排版", "右对齐"));
        // Each alignment must move the leftmost ink more than 50 pixels to the right of the one
        // before.
        assertTrue(left + " " + centre + " " + right, 0 <= left && left < centre - 50 && centre < right - 50);

        Bitmap outlined = drawLayer(TEXTS, "描边宽度", "6", "描边红色分量", "0", "描边绿色分量", "0", "描边蓝色分量", "255");
        assertTrue(count(outlined, Color.BLUE) > 0);
        assertTrue(count(outlined, Color.RED) > 0);
        // With no stroke keys, no pixel is blue.
        assertEquals(0, count(drawLayer(TEXTS), Color.BLUE));
    }

    @Test
    public void pictureIsDrawnBeforeDrawReturns() {
        // Fresco must be initialized before Layer can fetch the picture.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        String picture = Uri.fromFile(new File("stubs/files.example/images/thanks_bg.png")).toString();
        Bitmap bmp = drawLayer(TEXTS, "图层类型", "图像", "图片来源", picture);
        // All 18000 pixels equal the opaque top-left one, so the picture covered the whole layer
        // before draw returned.
        assertEquals(300 * 60, count(bmp, bmp.getPixel(0, 0)));
        assertEquals(255, Color.alpha(bmp.getPixel(0, 0)));
    }
}
