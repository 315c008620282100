/*
 * Keeps the device position from the framework location providers. The constructor runs
 * getLocation at once: it needs a granted location permission, registers this object for updates
 * from each enabled provider, and seeds the fields with a last known fix. Every fix, seeded or
 * later, passes through onLocationChanged, which stores it and hands it to
 * ClassGlobal.saveCurrentLocation; the getters read those fields.
 */
package com.calvedex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.calvedex.ClassGlobal;

/**
 * Reads the position from the framework LocationManager: the GPS provider first, then the
 * network provider. Every fix is also saved under "currentLatitude" and "currentLongitude".
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;

    /**
     * True once a provider is enabled and location permission is granted, so updates are
     * requested. The coordinates stay 0 until the first fix arrives.
     */
    public boolean canGetLocation = false;

    private Location location;
    private double latitude, longitude;

    // 10 metres and one minute between updates
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 × 60 × 1 = 60 000 ms.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this.mContext = context;
        getLocation();
    }

    /**
     * Any exception, such as a missing location service or a calling thread without a Looper for
     * the listener, is caught and printed, leaving the fields as set so far.
     */
    private void getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Permission is checked only here, so granting it after construction needs a new
            // GPSTracker.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (isGPSEnabled) {
                canGetLocation = true;
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (isNetworkEnabled) {
                canGetLocation = true;
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                // The GPS last fix takes priority; the network one fills in only when GPS gave
                // none.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }

            if (location != null) {
                // Seeding through onLocationChanged fills the getters and the saved preferences
                // right away.
                onLocationChanged(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called for each update from either provider, so the latest fix wins whatever its source.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        ClassGlobal.saveCurrentLocation(mContext, location);
    }

    /**
     * Status and provider changes are ignored; a disabled provider leaves canGetLocation and the
     * last coordinates as they were.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
