/*
 * Tests the home screen against the template server. They check that duplicate cached cards are
 * dropped, that a start without a cache loads from the server, and that pull-to-refresh puts new
 * cards on top and keeps them through a later empty refresh. They also check that tapping a card
 * opens MainActivity with its name and page address. Tests that need a cache write one with cache
 * before starting the activity.
 */
package com.example.zxls.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

public class HomeTest extends AppTest {
    /** The server's cards, written as the app's cached home.xml after the given change. */
    private static void cache(Consumer<List<HashMap<String, String>>> change) throws Exception {
        // Starts from z.xml in the same stub folder the server is started on.
        List<HashMap<String, String>> cards = new PullLayerParser().parse(new FileInputStream("stubs/files.example/z.xml"));
        change.accept(cards);
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("home.xml", Context.MODE_PRIVATE)) {
            // The serialized cards are written as GBK bytes into the app's private home.xml.
            out.write(new PullLayerParser().serialize(cards).getBytes("GBK"));
        }
    }

    @Test
    public void startShowsCachedCardsWithoutRepeats() throws Exception {
        // Appending a copy of the first card gives four cached entries, yet the grid must still
        // show three.
        cache(cards -> cards.add(new HashMap<String, String>(cards.get(0))));
        RecyclerView grid = startHome();

        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("谢谢你", title(grid, 0));
        assertEquals("生日快乐", title(grid, 2));
        View birthday = grid.findViewHolderForAdapterPosition(2).itemView;
        // These are the expected background color and image aspect ratio (0.75) for the card at
        // position 2.
        assertEquals(Color.rgb(255, 236, 179), ((CardView) birthday.findViewById(R.id.cardv)).getCardBackgroundColor().getDefaultColor());
        assertEquals(300f / 400f, ((SimpleDraweeView) birthday.findViewById(R.id.my_image_view)).getAspectRatio(), 0.001f);
        // Starting home must leave the Kadou folder on external storage, where MainActivity saves
        // its files.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Kadou").isDirectory());

        ((MasonryAdapter) grid.getAdapter()).onBindViewHolder((MasonryAdapter.MasonryView) grid.findViewHolderForAdapterPosition(2), 0);
        // Binding the first card's data into this holder must reset the color to white, which
        // shows the color is not left over from the earlier bind.
        assertEquals(Color.WHITE, ((CardView) birthday.findViewById(R.id.cardv)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void startWithoutCacheRefreshes() throws Exception {
        RecyclerView grid = startHome();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(((SwipeRefreshLayout) grid.getParent()).isRefreshing());
    }

    @Test
    public void pullToRefreshPutsNewCardsOnTop() throws Exception {
        // The cache lacks one of the server's cards, so the refresh has a card to add.
        cache(cards -> cards.remove(2));
        RecyclerView grid = startHome();
        assertEquals("新年快乐", title(grid, 0));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        ((MainActivityZ) grid.getContext()).onRefresh();
        // onRefresh turns the spinner on at once, and the test then waits for the load to finish.
        assertTrue(swipe.isRefreshing());
        until(() -> !swipe.isRefreshing());
        assertEquals(3, grid.getAdapter().getItemCount());
        // The card that was only on the server comes first, ahead of the card that led before the
        // refresh.
        assertEquals("谢谢你", title(grid, 0));
        assertEquals("新年快乐", title(grid, 1));

        server.stop(0);
        // The replacement server serves an empty folder, so the next refresh finds no cards.
        server = TemplateServer.start(new File("src/test/resources/empty"));
        ((MainActivityZ) grid.getContext()).onRefresh();
        until(() -> !swipe.isRefreshing());
        RecyclerView later = Robolectric.buildActivity(MainActivityZ.class).setup().get().findViewById(R.id.recyclerView);
        // A new activity still shows three cards, so an empty refresh leaves the stored cards in
        // place.
        assertEquals(3, later.getAdapter().getItemCount());
    }

    @Test
    public void tapOnSecondCardOpensItsPage() throws Exception {
        RecyclerView grid = startHome();
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        // getX and getY are relative to the grid, so x,y is the card's center in the coordinates
        // the grid's touch events use.
        float x = second.getX() + second.getWidth() / 2f, y = second.getY() + second.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart form a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent page = shadowOf((MainActivityZ) grid.getContext()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("新年快乐", page.getStringExtra("name"));
        // These are the two extras that MainActivity.onCreate reads for its title and its layer
        // download.
        assertEquals("http://files.example/pages/newyear.xml", page.getStringExtra("PageUrl"));
    }
}
