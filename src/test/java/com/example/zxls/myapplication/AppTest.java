/*
 * Base class for the Robolectric tests. Before each test it starts a template HTTP server on
 * stubs/files.example and stops it afterwards. Its helpers launch the home activity MainActivityZ,
 * read card titles and pump the main looper until a condition holds.
 */
package com.example.zxls.myapplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Runs the app against the stubs/ template server; AsyncTask and Fresco work on real threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Protected and non-final, so a subclass can stop it and put a different server in its place
     * mid-test; stopServer then stops the replacement.
     */
    protected HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = TemplateServer.start(new File("stubs/files.example"));
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    /** Starts the launcher activity and waits until its grid shows cards with their pictures. */
    static RecyclerView startHome() throws Exception {
        RecyclerView grid = Robolectric.buildActivity(MainActivityZ.class).setup().get().findViewById(R.id.recyclerView);
        // The image check alone would pass on an empty grid, so a child count above zero is
        // required too.
        until(() -> grid.getChildCount() > 0 && imagesShown(grid));
        return grid;
    }

    static String title(RecyclerView grid, int position) {
        // This works only for positions that are currently laid out, because otherwise the view
        // holder lookup returns null.
        View card = grid.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) card.findViewById(R.id.masonry_item_title)).getText().toString();
    }

    private static boolean imagesShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            SimpleDraweeView image = grid.getChildAt(i).findViewById(R.id.my_image_view);
            if (!((GenericDraweeHierarchy) image.getHierarchy()).hasImage()) return false;
        }
        return true;
    }

    /** Runs the main looper until done holds, for up to 20 seconds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 50 ms give the 20-second limit, and each round first lets queued
        // main-thread work, such as AsyncTask results, run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle handles work posted during the final sleep, and the assertion then fails the
        // test if the condition still does not hold.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
