/*
 * A user's device details reach the backend as soon as an UpdateMobileInfo is constructed, with no
 * further call needed. The constructor stores the ids and then runs update_mobile_info. That
 * method reads the app's version name and builds a Volley form POST to ClassGlobal.Base_Url +
 * "update_mobile_info". It queues the request on a RequestQueue it creates for that call. The
 * reply arrives later on the main thread and is only read for logging, so nothing is returned to
 * the caller.
 */
package com.calvedex.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvedex.ClassGlobal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends this device's model, Android version and app version for the logged-in user. Nothing is
 * sent while no user is logged in, and the reply is only logged.
 */
public class UpdateMobileInfo {

    private Activity mActivity;
    private String user_id, user_type;

    public UpdateMobileInfo(Activity activity, String user_id, String user_type) {
        this.mActivity = activity;
        this.user_id = user_id;
        this.user_type = user_type;

        // user_id must not be null, or equals throws here. An empty id skips the request
        // completely.
        if (!user_id.equals("")) {
            update_mobile_info();
        }
    }

    private void update_mobile_info() {
        // Stays empty if the package lookup throws, so the request is still sent, with an empty
        // app_version.
        String versionName = "";
        try {
            versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous request subclass below can capture it inside
        // getParams.
        final String app_version = versionName;

        // The URL is built from ClassGlobal.Base_Url as it stands when this runs, so changing
        // Base_Url beforehand redirects the call.
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_mobile_info",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only "status" is read. A body that is not JSON, or has no status
                            // field, ends in the catch and is printed.
                            Log.i("UpdateMobileInfo", "status: " + json.getString("status"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("UpdateMobileInfo", "error: " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the body, sending these five pairs as form
                // fields.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("user_type", user_type);
                params.put("model", Build.MODEL);
                params.put("android_version", Build.VERSION.RELEASE);
                params.put("app_version", app_version);
                return params;
            }
        };
        // Initial timeout 25000 ms with one retry. The multiplier of 1.0 grows the timeout by 100
        // percent, to 50000 ms, for that retry.
        request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        // Each call gets its own queue rather than a shared one.
        RequestQueue queue = Volley.newRequestQueue(mActivity);
        queue.add(request);
    }
}
