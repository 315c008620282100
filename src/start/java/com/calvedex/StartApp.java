/*
 * A single JUnit test runs the app end to end under Robolectric. It starts the backend through
 * Host.startBackend, launches the app with Host.launch, and turns the main looper for a second. It
 * then draws the window's decor view into a bitmap and writes it as a PNG. Finally it walks the
 * nav_view hierarchy recursively, printing the first TextView text of each visible TableRow. The
 * backend is stopped in a finally block, whatever happens in between.
 */
package com.calvedex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.BackendServer;

/**
 * The start (see README): the backend stand-in on 127.0.0.1, then the app launched at ActSplash as its launcher
 * does. It waits past the splash, saves what ActHome shows to target/start.png and prints the title and the
 * drawer rows a user sees.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port comes from the system property backend.port, defaulting to 8088 when it is
        // unset.
        BackendServer server = Host.startBackend(Integer.getInteger("backend.port", 8088));
        try {
            Activity home = Host.launch();
            // The condition is never true, so idleUntil simply turns the main looper for the full
            // 1000 ms. This lets pending replies and layout settle before drawing.
            Host.idleUntil(() -> false, 1000);
            View decor = home.getWindow().getDecorView();
            // The decor view must already be laid out. A zero width or height makes createBitmap
            // throw IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + home.getClass().getSimpleName() + ", saved to " + png.getAbsolutePath());
            System.out.println("Title: " + ((TextView) home.findViewById(R.id.tv_logo)).getText());
            System.out.println("Drawer rows:");
            ViewGroup drawer = home.findViewById(R.id.nav_view);
            for (int i = 0; i < drawer.getChildCount(); i++) {
                printRows(drawer.getChildAt(i));
            }
        } finally {
            // Stopping in finally frees the port even when a cast, the launch or the file write
            // fails.
            server.stop();
        }
    }

    private static void printRows(View view) {
        // An invisible or gone view is skipped together with all of its descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TableRow is tested before ViewGroup because it is itself a ViewGroup. A row therefore
        // prints once and its children are not walked.
        if (view instanceof TableRow) {
            System.out.println("  " + text((TableRow) view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Returns the first direct TextView child's text. A row with no TextView child yields an empty
     * string.
     */
    private static String text(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView) {
                return ((TextView) child).getText().toString();
            }
        }
        return "";
    }
}
