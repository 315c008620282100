package com.calvedex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.material.appbar.AppBarLayout;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Values and helpers shared by every screen: the server addresses, the app bar that ActHome
 * stores, reverse geocoding, and the resume/pause reports of the screens.
 */
public class ClassGlobal {

    /**
     * Set by ActHome.onCreate. The fragments make it visible again when they open.
     */
    public static AppBarLayout ll_appbar;

    /**
     * Every call is a POST to Base_Url + its name. Images are read from IMAGE_URL.
     */
    public static String Base_Url = System.getProperty("calvedex.base_url", "http://127.0.0.1:8088/");
    public static String IMAGE_URL = Base_Url + "images/";

    /**
     * The activity of the last resumed screen, and whether the app is in front.
     */
    public static Activity currentActivity;
    public static boolean isAppInFront;

    /**
     * Returns the address of the first geocoder result for the coordinates, or "" when there is
     * none or the lookup fails.
     */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                return getStringAddress(addresses.get(0));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first geocoder result for the fix, or null when there is none.
     */
    public static Address getAddress(Context context, Location location) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the address lines with ", ".
     */
    public static String getStringAddress(Address address) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(address.getAddressLine(i));
        }
        return sb.toString();
    }

    /**
     * Saves a fix where every getLocation() falls back to it: "currentLatitude" and
     * "currentLongitude" in the "KRISHIDOOT" preferences.
     */
    public static void saveCurrentLocation(Context context, Location location) {
        SharedPreferences.Editor editor = context.getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE).edit();
        editor.putString("currentLatitude", String.valueOf(location.getLatitude()));
        editor.putString("currentLongitude", String.valueOf(location.getLongitude()));
        editor.apply();
    }

    /**
     * Every screen calls this from onResume.
     */
    public static void getOnResumeBackground(Activity activity) {
        currentActivity = activity;
        isAppInFront = true;
    }

    /**
     * Every screen calls this from onPause.
     */
    public static void getOnPouseBackground() {
        isAppInFront = false;
    }
}
