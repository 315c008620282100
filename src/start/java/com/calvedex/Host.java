package com.calvedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvedex.making.activity.ActSplash;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stub.BackendServer;

/**
 * The host's part of a run under Robolectric, as a device and its launcher would do it: the backend stand-in on
 * 127.0.0.1, Picasso's content provider, the main looper turning, and each activity that the app asks for started.
 */
public class Host {

    /** Starts the backend stand-in on the port given (0: a free one) and points the app at it. */
    public static BackendServer startBackend(int port) {
        BackendServer server = BackendServer.start(port);
        ClassGlobal.Base_Url = "http://127.0.0.1:" + server.port() + "/";
        ClassGlobal.IMAGE_URL = ClassGlobal.Base_Url + "images/";
        return server;
    }

    /** Launches ActSplash as the launcher does and returns the activity it opens after the splash. */
    public static Activity launch() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return next(splash);
    }

    /** Starts the activity that the given one asked for last, or returns null when it asked for none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the main looper, where Volley hands its replies, until done or the timeout; true when done. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
