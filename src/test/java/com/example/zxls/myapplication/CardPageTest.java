/*
 * Robolectric tests of the card page for birthday.xml served by the template server. They check
 * that typed texts appear on the saved PNG, that a photo cropped by the chosen app lands in its
 * layer, and that picking a photo with no crop app shows a toast and starts nothing. The picker
 * and crop activities never run; their results are fed back through the shadow activity. Pixels of
 * the saved Kadou/生日快乐.png are then counted by colour inside rectangles.
 */
package com.example.zxls.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

public class CardPageTest extends AppTest {
    /**
     * The picker answers with this URI, and addCropApp registers crop intents with the same data
     * so the package manager query in crop() matches them.
     */
    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");
    private final File card = new File(Environment.getExternalStorageDirectory(), "Kadou/生日快乐.png");
    private MainActivity page;

    /** Opens the card page as the home grid does, once it has started Fresco. */
    private void open() throws Exception {
        Robolectric.buildActivity(MainActivityZ.class).setup();
        Intent intent = new Intent().putExtra("name", "生日快乐").putExtra("PageUrl", "http://files.example/pages/birthday.xml");
        page = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for both the button that addBoxes enables after the first load and the bitmap that
        // drawCard sets.
        until(() -> page.findViewById(R.id.make_card).isEnabled() && shown() != null);
    }

    private Drawable shown() {
        return ((ImageView) page.findViewById(R.id.card_image)).getDrawable();
    }

    /** The text box (by hint) or photo button (by text) of a layer. */
    private TextView box(String layerName) {
        ViewGroup boxes = page.findViewById(R.id.boxes);
        // Starts at 1, skipping the container's first child. There is no end check, so an unknown
        // name runs past the last child and fails with an exception instead of returning null.
        for (int i = 1; ; i++) {
            TextView box = (TextView) boxes.getChildAt(i);
            if (layerName.equals(String.valueOf(box.getHint())) || layerName.equals(box.getText().toString())) return box;
        }
    }

    /** Pixels of the saved card in [x1,x2)x[y1,y2) near the colour. */
    private int count(int colour, int x1, int y1, int x2, int y2) throws Exception {
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(card)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // Only the area is checked here; 400x300 is the card size that the rectangles below
        // assume.
        assertEquals(400 * 300, saved.getWidth() * saved.getHeight());
        int n = 0;
        for (int x = x1; x < x2; x++) {
            for (int y = y1; y < y2; y++) {
                int p = saved.getPixel(x, y);
                // A pixel matches when the sum of its channel differences is under 40, so
                // antialiased text edges close to the colour still count; alpha is ignored.
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour)) + Math.abs(Color.blue(p) - Color.blue(colour)) < 40) n++;
            }
        }
        return n;
    }

    private static void addCropApp(Activity activity, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Crop";
        info.nonLocalizedLabel = app;
        Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(PICTURE, "image/*");
        // Registers a resolve entry for this action, data and type, which is what crop() queries
        // before offering apps.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(crop, info);
    }

    /** Presses the photo layer's button and answers the picker with PICTURE. */
    private void pickPhoto() {
        box("照片").performClick();
        // The shadow records the picker intent instead of launching anything.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICTURE));
    }

    @Test
    public void makeCardDrawsTypedTextsOverThePicture() throws Exception {
        open();
        box("亲爱的朋友").setText("小明");
        box("永远年轻").setText("小红");
        page.findViewById(R.id.make_card).performClick();

        // Every one of the 400 pixels in the top-right 20x20 corner must have this colour.
        assertEquals(20 * 20, count(Color.rgb(250, 240, 200), 380, 0, 400, 20));
        assertTrue(count(Color.rgb(200, 0, 0), 20, 20, 240, 80) > 20);
        assertTrue(count(Color.rgb(0, 128, 0), 40, 200, 200, 300) > 20);
        assertEquals(0, count(Color.rgb(0, 0, 200), 0, 0, 400, 300));
    }

    @Test
    public void photoCroppedByTheChosenAppShowsInItsLayer() throws Exception {
        open();
        addCropApp(page, "com.crop.one");
        addCropApp(page, "com.crop.two");
        pickPhoto();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 1 is the second app registered, so the dialog keeps the query order.
        TextView item = (TextView) dialog.getListView().getAdapter().getView(1, null, dialog.getListView());
        assertEquals("com.crop.two", item.getText());
        // The left compound drawable is the icon that getView sets for the app.
        assertNotNull(item.getCompoundDrawables()[0]);
        shadowOf(dialog).clickOnItem(1);
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals("com.crop.two.Crop", crop.getComponent().getClassName());
        assertEquals(PICTURE, crop.getData());

        Bitmap photo = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        // The current drawable is kept so the redraw after PageTask reruns can be detected as a
        // change.
        Drawable before = shown();
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // A new bitmap appears only after onPostExecute, which runs once the saved crop has been
        // fetched into the layer.
        until(() -> shown() != before);
        page.findViewById(R.id.make_card).performClick();
        // All 14400 magenta pixels fall inside the layer's 120x120 rectangle, and the next line
        // checks that none appear elsewhere on the card.
        assertEquals(120 * 120, count(Color.MAGENTA, 260, 20, 380, 140));
        assertEquals(120 * 120, count(Color.MAGENTA, 0, 0, 400, 300));
    }

    @Test
    public void cropWithNoAppToastsAndStartsNothing() throws Exception {
        open();
        pickPhoto();
        assertEquals(page.getString(R.string.no_crop_app), ShadowToast.getTextOfLatestToast());
        // After the toast, no crop activity has been started.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }
}
