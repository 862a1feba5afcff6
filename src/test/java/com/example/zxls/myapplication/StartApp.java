package com.example.zxls.myapplication;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

/** Starts the launcher activity MainActivityZ against the stubs/ server and prints the card titles. */
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        RecyclerView grid = startHome();
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("card: " + title(grid, i));
        }
    }
}
