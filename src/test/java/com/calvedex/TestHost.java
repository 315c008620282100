package com.calvedex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stub.BackendServer;

/** What the tests set on the host beside Host: a logged-in user, a location fix, taps. */
public class TestHost {

    /** The backend stand-in on a free port for each test, the app pointed at it. */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() {
            server = Host.startBackend(0);
        }

        @Override
        protected void after() {
            down();
        }

        /** Stops the stand-in, so the app's calls fail as with no reply from the network. */
        public void down() {
            server.stop();
        }

        /** Starts a fresh stand-in and points the app at it. */
        public void up() {
            server = Host.startBackend(0);
        }
    }

    /** Stores a user as FragmentLogin does after a successful login. */
    public static void logIn(String userId, String userName, String userType) {
        RuntimeEnvironment.getApplication().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE).edit()
                .putString("user_id", userId).putString("user_name", userName)
                .putString("user_type", userType).putString("is_login", "yes").commit();
    }

    /** Grants the location permissions, turns GPS on and gives both providers this fix. */
    public static void locate(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Taps the view with this id and lets the main looper run what the tap posted. */
    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
