package com.calvedex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.calvedex.ClassGlobal;

/**
 * Starts location updates from the framework LocationManager as soon as it is created and passes
 * every fix to its listener, the last known one first. Every fix is also saved under
 * "currentLatitude" and "currentLongitude".
 */
public class MyLocationHelper implements LocationListener {

    public interface LocationUpdateListener {
        void onStartLoc();

        void onUpdateLoc(Location location);

        void onFailureLoc(Exception exception);
    }

    private static final long UPDATE_INTERVAL = 10000; // 10 seconds
    private static final float UPDATE_DISTANCE = 10; // 10 metres

    private Activity mActivity;
    private LocationUpdateListener mListener;
    private LocationManager locationManager;

    public MyLocationHelper(Activity activity, LocationUpdateListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
        startLocationUpdates();
    }

    /**
     * Uses the GPS provider when it is on, else the network provider. Without permission or
     * without an enabled provider the listener gets onFailureLoc.
     */
    private void startLocationUpdates() {
        mListener.onStartLoc();

        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mListener.onFailureLoc(new SecurityException("Location permission is not granted"));
            return;
        }

        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        String provider = null;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }

        if (provider == null) {
            mListener.onFailureLoc(new Exception("No location provider is enabled"));
            return;
        }

        Location lastLocation = locationManager.getLastKnownLocation(provider);
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }
        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        ClassGlobal.saveCurrentLocation(mActivity, location);
        mListener.onUpdateLoc(location);
    }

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
