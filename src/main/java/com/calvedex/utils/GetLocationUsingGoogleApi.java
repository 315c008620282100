package com.calvedex.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.calvedex.ClassGlobal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * Reads the position from Google Play services' fused location provider. Without location
 * permission it requests nothing, and without Play services its tasks fail, so it never has a
 * fix. Every fix is also saved under "currentLatitude" and "currentLongitude".
 */
public class GetLocationUsingGoogleApi {

    private Context mContext;
    private Activity mActivity;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;
    private Location mLocation;
    private boolean canGetLocation = false;

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        // updates every 10 seconds
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build();

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(mContext);
        fusedLocationClient.getLastLocation().addOnSuccessListener(mActivity, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    setLocation(location);
                }
            }
        });
        fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    setLocation(location);
                }
            }
        }, Looper.getMainLooper());
        canGetLocation = true;
    }

    private void setLocation(Location location) {
        mLocation = location;
        ClassGlobal.saveCurrentLocation(mContext, location);
    }

    /**
     * True once location updates are requested.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * The latest fix, or null before the first one.
     */
    public Location getLocation() {
        return mLocation;
    }

    /**
     * Asks Play services to show the dialog that turns location on; its result comes back to the
     * activity under requestCode. Returns false when Play services are not there, so the caller
     * shows its own dialog.
     */
    public boolean enableGps(final Activity activity, final int requestCode) {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) {
            return false;
        }

        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest);
        task.addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                    } catch (IntentSender.SendIntentException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        return true;
    }
}
