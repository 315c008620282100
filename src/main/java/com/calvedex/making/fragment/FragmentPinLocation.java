/*
 * Loads the outlets near the device from the server, shows them as a searchable list, and records
 * the user's IN/OUT punch. A location is gathered first by getLocation into the shared
 * latitude/longitude fields, and a lookup that leaves either coordinate at zero blocks every
 * server call. get_outlet_details posts those coordinates, fills arrayListPinLocation, and hands
 * it to a new Outlet_Details_Adapter. Search filters that list into arrayListPinLocationFiltered.
 * The isAttend flag is read from SharedPreferences and flipped by add_in_out_details; it decides
 * whether row and header taps open the detail or remark screens or first offer an IN punch.
 */
package com.calvedex.making.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.activity.ActHome;
import com.calvedex.utils.ClassConnectionDetector;
import com.calvedex.utils.GPSTracker;
import com.calvedex.utils.GetLocationUsingGoogleApi;
import com.calvedex.utils.MyAutoCompleteTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPinLocation extends Fragment {

    /**
     * Root view inflated in onCreateView; init finds every list-area widget through it, so init
     * must run after the inflate.
     */
    View myview;

    RecyclerView rv_pin_location;
    /**
     * Full list parsed from the last getNearByOutlets reply. The adapter holds this same instance,
     * so clearing or refilling it changes what the shown adapter reads.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocation;
    MyAutoCompleteTextView atv_dealer_name;
    /**
     * One instance is reused for every search: performSearch clears and refills it, and the
     * adapter it builds holds this reference.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocationFiltered = new ArrayList<>();

    ImageView imgRefresh;
    /**
     * Never notified of changes; every refresh, search or reload builds a new adapter and sets it
     * on the RecyclerView.
     */
    private Outlet_Details_Adapter mAdapter;

    /**
     * Coordinates shared by getLocation, both request bodies and the remark screen's arguments; a
     * zero in either one is treated as having no location.
     */
    double latitude, longitude;
    ClassConnectionDetector cd;
    /**
     * Read once in onCreateView; only user_id is used afterwards, sent in both POST bodies.
     */
    String user_id, user_name, is_login;

    /**
     * One field shared by both loaders, and every callback dismisses through it, so a callback
     * dismisses whichever dialog was created last.
     */
    ProgressDialog dialog;
    SharedPreferences prefs;
    /**
     * Loaded from the "isAttend" preference. When true the user is punched IN and the detail and
     * remark screens open directly; when false those taps offer an IN punch instead.
     */
    boolean isAttend;
    LinearLayout ll_logo, ll_menu, ll_back;
    TextView tv_pin_location;
    FrameLayout xml_pin_location;
    /**
     * Passed through openPinLocationFragment to enableGps as its request code.
     */
    public static final int REQUEST_ID = 222;


    /**
     * Reads the user and punch state from the "KRISHIDOOT" preferences before init, because init's
     * first load posts user_id and its click handlers branch on isAttend.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new ClassConnectionDetector(getActivity());

        prefs = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getString("is_login", "");
        isAttend = prefs.getBoolean("isAttend", false);

        // Runs before init so that the coordinate fields are filled, or the ActHome location
        // helpers are created, before the first load calls getLocation again.
        getLocation();
        init();
        return myview;

    }

    /**
     * Wires the activity's app bar, the list, the search box, the refresh icon and the header tap,
     * then starts the first load when online. Offline, the list stays empty until refresh is
     * pressed.
     */
    private void init() {
        // The logo, menu and title views belong to the host activity's layout, not this fragment's
        // view, so they are looked up through getActivity().
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);

        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        imgRefresh = myview.findViewById(R.id.imgRefresh);
        arrayListPinLocation = new ArrayList<HashMap<String, Object>>();
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        rv_pin_location.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(layoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());

        // Overwrites the shared app bar title while this fragment is shown.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);

        tv_logo.setText("DEALER LIST");


        // Debounces typing. Each edit cancels the previous pending run and schedules a new one, so
        // only the text left standing 50 ms after the last keystroke is searched.
        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {

                    // The text is captured now, so a delayed run uses the value from its own edit,
                    // not a later one.
                    final String strSearchText = atv_dealer_name.getText().toString().trim();

                    // Cancelling discards the task still waiting from the previous keystroke. A
                    // cancelled Timer accepts no new tasks, so a fresh one is made for each edit.
                    timer.cancel();
                    timer = new java.util.Timer();
                    timer.schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            try {

                                // TimerTask runs on the Timer's background thread, and adapters
                                // may only be set on the UI thread, hence the hop.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Non-empty text filters case-insensitively. Cleared text
                                        // puts back an adapter over the full list rather than an
                                        // empty search result.
                                        if (strSearchText.length() > 0) {
                                            performSearch(strSearchText.trim().toLowerCase());
                                        } else {
                                            mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
                                            rv_pin_location.setAdapter(mAdapter);
                                        }
                                    }
                                });

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, DELAY);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Belongs to this one watcher instance, so the debounce state lives as long as the
            // search box's listener.
            private java.util.Timer timer = new java.util.Timer();
            // Short enough that the list follows typing almost at once, while a burst of keys
            // inside 50 ms costs one search.
            private final long DELAY = 50; // 50 Milliseconds
        });

        // Reloads from scratch: the location is re-read and the server is queried again.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroing forces getLocation to look up a fresh fix; otherwise it would keep the
                // earlier nonzero pair and skip every source.
                latitude = 0;
                longitude = 0;
                // The shown rows come from this same list, because the adapter holds a reference
                // to it. A new adapter over the emptied list takes them off the screen until the
                // reload replaces it.
                arrayListPinLocation.clear();
                mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
                rv_pin_location.setAdapter(mAdapter);
                // Offline, the emptied list stays on screen with no message.
                if (cd.isConnectingToInternet()) {
                    get_outlet_details();
                }
            }
        });

        tv_pin_location = myview.findViewById(R.id.tv_pin_location);
        // Header tap that starts a new outlet entry, allowed only after an IN punch.
        tv_pin_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Punched in: open a blank FragmentOutletDetails through the GPS and permission
                // checks. Unlike the row edit path, no arguments are set, so no is_update flag is
                // passed.
                if (isAttend) {
                    openPinLocationFragment(new FragmentOutletDetails(), REQUEST_ID);
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // BUTTON_POSITIVE ("IN") starts the punch request; "Later" only closes
                            // the dialog.
                            switch (id) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    add_in_out_details();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    // This prompt can be dismissed by back or an outside tap, unlike the row
                    // prompts in the adapter, which set setCancelable(false).
                    new AlertDialog.Builder(getActivity()).setMessage("Currently you don't have done IN Punch, Do it Now?")
                            .setPositiveButton("IN", listener)
                            .setNegativeButton("Later", listener)
                            .setCancelable(true)
                            .setTitle("Exit")
                            .show();
                }
            }
        });

        // The first load needs both a connection and a location fix; get_outlet_details handles
        // the missing-fix case itself.
        if (cd.isConnectingToInternet()) {
            get_outlet_details();
        }


    }

    /**
     * Posts an IN or OUT punch with the current coordinates and, on a "success" status, flips
     * isAttend, stores it with the day's date, and relabels the navigation drawer's punch entry.
     */
    private void add_in_out_details() {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.show();

        // Refreshes the coordinate fields, which getParams later reads when Volley builds the
        // request body.
        getLocation();

        // Without a fix no request is sent. The progress dialog is closed and an alert asks the
        // user to check GPS, network and permissions.
        if (latitude != 0.0 && longitude != 0.0) {

            StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            try {

                                JSONObject json = new JSONObject(response);
                                // A reply with no "status" key throws here, goes to the
                                // JSONException catch, and shows no toast at all.
                                String str_status = json.getString("status");

                                // Only "success" changes state. "error" shows a toast, and any
                                // other status is silently ignored.
                                if (str_status.equals("success")) {
                                    Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();

                                    try {
                                        // Example: isAttend false sends status "1"; on success it
                                        // becomes true and the drawer label reads "OUT PUNCH". The
                                        // next punch then sends "2" and flips it back.
                                        isAttend = !isAttend;
                                        Calendar c = Calendar.getInstance();
                                        // Day-month-year with two-digit day and month, stored as
                                        // "attend_date" beside the flag.
                                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                        String formattedDate = df.format(c.getTime());

                                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("isAttend", isAttend);
                                        editor.putString("attend_date", formattedDate);
                                        // commit writes synchronously, so the new flag is on disk
                                        // before this callback returns.
                                        editor.commit();

                                        try {
                                            // Failures finding the drawer or its label are caught
                                            // on their own, so the saved punch state stands even
                                            // if the label can't be updated.
                                            NavigationView navigationView = getActivity().findViewById(R.id.nav_view);

                                            TextView tv_in_out = navigationView.findViewById(R.id.tv_in_out);

                                            if (isAttend) {
                                                tv_in_out.setText("OUT PUNCH");
                                            } else {
                                                tv_in_out.setText("IN PUNCH");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (str_status.equals("error")) {
                                    // The "error" status shares its message with transport
                                    // failures in onErrorResponse.
                                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts, HTTP errors and no connection all land here. isAttend and
                            // the preferences stay unchanged.
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();

                        }
                    }
            ) {
                // Called by Volley when it builds the form body, so status reflects isAttend at
                // send time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // "2" is sent while already punched in (an OUT punch) and "1" while punched
                    // out (an IN punch).
                    String status = isAttend ? "2" : "1";
                    params.put("user_id", user_id);
                    params.put("in_out_status", status);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    return params;
                }
            };
            // Waits 25000 ms per attempt and uses Volley's default retry count and backoff
            // multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new RequestQueue is created for each punch rather than shared with the outlet
            // loader.
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.add(postRequest);

        } else {
            // No fix: no request, and isAttend stays as it was.
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

        }

    }

    /**
     * Keeps rows whose outlet name or person contains the search text. The caller passes trimmed
     * lowercase text and each field is lowercased too, so matching ignores case. Example: "agro"
     * keeps a row named "Shree Agro Centre".
     */
    private void performSearch(String strSearchText) {
        if (arrayListPinLocation != null) {
            arrayListPinLocationFiltered.clear();
            // The full list is scanned on every call, so the result always reflects the last
            // loaded data, not the previous filter.
            for (int i = 0; i < arrayListPinLocation.size(); i++) {

                String fld_outlet_name = arrayListPinLocation.get(i).get("fld_outlet_name").toString() != null ? arrayListPinLocation.get(i).get("fld_outlet_name").toString().trim().toLowerCase() : "";
                String fld_outlet_person = "";
                if (arrayListPinLocation.get(i).get("fld_outlet_person").toString() != null)
                    fld_outlet_person = arrayListPinLocation.get(i).get("fld_outlet_person").toString().trim().toLowerCase();

                // Plain substring match on either field; a row matching both is added only once,
                // since the check runs once per row.
                if (fld_outlet_name.contains(strSearchText) || fld_outlet_person.contains(strSearchText)) {
                    arrayListPinLocationFiltered.add(arrayListPinLocation.get(i));
                }
            }
        }

        // Both branches show the filtered list; an empty result also gets a toast, leaving the
        // list blank.
        if (arrayListPinLocationFiltered.size() == 0) {
            Toast.makeText(getActivity(), "No Dealer Found.!", Toast.LENGTH_SHORT).show();
            mAdapter = new Outlet_Details_Adapter(arrayListPinLocationFiltered);
            rv_pin_location.setAdapter(mAdapter);
        } else {
            mAdapter = new Outlet_Details_Adapter(arrayListPinLocationFiltered);
            rv_pin_location.setAdapter(mAdapter);
        }
    }

    /**
     * Posts user_id and the coordinates to getNearByOutlets, parses the JSON array reply into
     * arrayListPinLocation, and shows it through a new adapter.
     */
    private void get_outlet_details() {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Shop Details..");
        // Not cancelable, so the user can't use the list while a load is in flight; it closes only
        // in a callback or when there is no fix.
        dialog.setCancelable(false);
        dialog.show();

        getLocation();

        // Same zero check as the punch: without a fix the server is never asked.
        if (latitude != 0.0 && longitude != 0.0) {

            StringRequest postRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getNearByOutlets",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            // Both lists are emptied before parsing, so a reload never mixes old
                            // and new rows and a stale filter result is dropped.
                            arrayListPinLocation.clear();
                            arrayListPinLocationFiltered.clear();
                            try {

                                // A reply that is not a JSON array throws here, which leaves both
                                // lists empty.
                                JSONArray array = new JSONArray(response);

                                for (int i = 0; i < array.length(); i++) {

                                    // One map per outlet with 22 string values. The adapter and
                                    // search read these keys by name, so renaming one here breaks
                                    // them.
                                    final HashMap<String, Object> map = new HashMap<String, Object>();
                                    JSONObject json = array.getJSONObject(i);

                                    // getString throws when a key is absent, which ends the loop
                                    // at that object. Rows already added stay in the list and are
                                    // shown.
                                    String fld_outlet_id = json.getString("fld_outlet_id");
                                    String fld_outlet_name = json.getString("fld_outlet_name");
                                    String fld_outlet_person = json.getString("fld_outlet_person");
                                    String fld_fertilizer_licence = json.getString("fld_fertilizer_licence");
                                    String fld_outletper_mobile = json.getString("fld_outletper_mobile");
                                    String fld_outlet_mobile = json.getString("fld_outlet_mobile");
                                    String fld_outletper_email = json.getString("fld_outletper_email");
                                    String fld_pesticides_licence = json.getString("fld_pesticides_licence");
                                    String fld_seed_licence = json.getString("fld_seed_licence");
                                    String fld_gst_no = json.getString("fld_gst_no");
                                    String fld_outlet_address = json.getString("fld_outlet_address");
                                    String fld_outlet_state = json.getString("fld_outlet_state");
                                    String fld_outlet_district = json.getString("fld_outlet_district");
                                    String fld_outlet_taluka = json.getString("fld_outlet_taluka");
                                    String fld_outlet_city = json.getString("fld_outlet_city");
                                    String fld_remark = json.getString("fld_remark");
                                    String fld_latitude = json.getString("fld_latitude");
                                    String fld_longitude = json.getString("fld_longitude");
                                    String fld_dist_name = json.getString("fld_dist_name");
                                    String fld_name = json.getString("fld_name");
                                    String definedRadius = json.getString("definedRadius");
                                    String outletDistance = json.getString("outletDistance");

                                    map.put("fld_outlet_id", fld_outlet_id);
                                    map.put("fld_outlet_name", fld_outlet_name);
                                    map.put("fld_outlet_person", fld_outlet_person);
                                    map.put("fld_fertilizer_licence", fld_fertilizer_licence);
                                    map.put("fld_outletper_mobile", fld_outletper_mobile);
                                    map.put("fld_outlet_mobile", fld_outlet_mobile);
                                    map.put("fld_outletper_email", fld_outletper_email);
                                    map.put("fld_pesticides_licence", fld_pesticides_licence);
                                    map.put("fld_seed_licence", fld_seed_licence);
                                    map.put("fld_gst_no", fld_gst_no);
                                    map.put("fld_outlet_address", fld_outlet_address);
                                    map.put("fld_outlet_state", fld_outlet_state);
                                    map.put("fld_outlet_district", fld_outlet_district);
                                    map.put("fld_outlet_taluka", fld_outlet_taluka);
                                    map.put("fld_outlet_city", fld_outlet_city);
                                    map.put("fld_remark", fld_remark);
                                    map.put("fld_latitude", fld_latitude);
                                    map.put("fld_longitude", fld_longitude);
                                    map.put("fld_dist_name", fld_dist_name);
                                    map.put("fld_name", fld_name);
                                    map.put("definedRadius", definedRadius);
                                    map.put("outletDistance", outletDistance);

                                    // Rows are appended in reply order, which is the order shown.
                                    arrayListPinLocation.add(map);

                                }

                                // On an empty array only a toast is shown here.
                                if (arrayListPinLocation.size() > 0) {
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Whatever the reply held, a new adapter shows the list as parsed, so
                            // rows shown before the reload never outlive it.
                            mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
                            rv_pin_location.setAdapter(mAdapter);

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The user and the device location go to the server, which returns the outlets
                    // together with each one's definedRadius and outletDistance.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", user_id);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    return params;
                }
            };
            // Same 25000 ms timeout and default retries as the punch request.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = Volley.newRequestQueue(getActivity());
            queue.add(postRequest);

        } else {
            // The alert is not cancelable and its Ok button does nothing beyond closing it. The
            // list keeps whatever it held.
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();

        }


    }

    /**
     * Opens the given fragment only when the GPS provider is on and a location permission is
     * granted. Otherwise it asks to enable GPS or shows a permission message. Any exception is
     * caught and only printed.
     */
    public void openPinLocationFragment(Fragment fragment, int REQUEST_ID) {
        try {
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider counts here; network location alone does not pass this check.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Uses the shared helper in ActHome, which must already exist. getLocation creates
                // it if it was missing.
                final boolean isStarted = ActHome.getLocationUsingGoogleApi.enableGps(getActivity(), REQUEST_ID);

                // If the helper could not start its own enable flow, the user is offered the
                // system location settings screen instead.
                if (!isStarted) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    // The user returns by hand; nothing here retries the
                                    // navigation afterwards.
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // The screen is blocked only when both fine and coarse location are denied. Either
                // one granted is enough.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    // Replaces the main content area and adds the change to the back stack, so
                    // back returns to this list.
                    FragmentTransaction fr_transaction = getFragmentManager().beginTransaction();
                    fr_transaction.replace(R.id.content_frame, fragment);
                    fr_transaction.addToBackStack(null);
                    fr_transaction.commit();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills latitude and longitude from up to five sources in order: the Google API helper, the
     * GPSTracker, both again, then the last coordinates saved in preferences. A source is tried
     * only while either value is still zero. The fields are not cleared on entry.
     */
    public void getLocation() {
        // A fix comes from the helper only if it exists, reports it can locate, and has a non-null
        // location; otherwise a new helper is created.
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation()
                && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude(); // returns latitude
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude(); // returns longitude
        } else {
            // The new helper replaces ActHome's static one, which every screen reading
            // ActHome.getLocationUsingGoogleApi sees.
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        // A zero in either coordinate counts as having no fix, so the tracker is tried next.
        if (latitude == 0 || longitude == 0) {
            if (ActHome.gpsTracker != null && ActHome.gpsTracker.canGetLocation) {
                latitude = ActHome.gpsTracker.getLatitude();
                longitude = ActHome.gpsTracker.getLongitude();
            } else {
                // A newly made tracker is not read in this pass; it can supply values on the
                // second pass below or on a later call.
                ActHome.gpsTracker = new GPSTracker(getActivity());
            }

        }


        // The second pass re-reads both sources, which gives helpers created in the first pass a
        // chance to answer.
        if (latitude == 0 || longitude == 0) {
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation()
                    && ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude(); // returns latitude
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude(); // returns longitude
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }

            if (latitude == 0 || longitude == 0) {
                if (ActHome.gpsTracker != null && ActHome.gpsTracker.canGetLocation) {
                    latitude = ActHome.gpsTracker.getLatitude();
                    longitude = ActHome.gpsTracker.getLongitude();
                } else {
                    ActHome.gpsTracker = new GPSTracker(getActivity());
                }

            }
        }

        if (latitude == 0 || longitude == 0) {
            // Fall back to the last saved location
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
            String lat = sharedPreferences.getString("currentLatitude", "0");
            String lon = sharedPreferences.getString("currentLongitude", "0");

            // Missing keys default to "0", which parses to 0.0, and a blank string is mapped to
            // 0.0. Either way callers still see no fix and show the location alert.
            latitude = lat.trim().length() > 0 ? Double.parseDouble(lat) : 0.0;
            longitude = lon.trim().length() > 0 ? Double.parseDouble(lon) : 0.0;

        }


    }

    /**
     * Shows one row per outlet map and decides per row whether the remark action is enabled, by
     * comparing the outlet's distance with its allowed radius.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Holds the caller's list instance, not a copy, so clearing that list changes what this
         * adapter reports.
         */
        ArrayList<HashMap<String, Object>> MyArrList_pin_location;

        public Outlet_Details_Adapter(ArrayList<HashMap<String, Object>> MyArr) {
            this.MyArrList_pin_location = MyArr;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pin_location, parent, false);
            MyViewHolder holder = new MyViewHolder(v);
            return holder;
        }

        /**
         * Fills the owner and outlet names, wires the edit tap, and shows the pin and remark
         * action only when the outlet lies within its defined radius.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            String fld_outlet_name = MyArrList_pin_location.get(position).get("fld_outlet_name").toString();
            String fld_outlet_person = MyArrList_pin_location.get(position).get("fld_outlet_person").toString();
            String fld_outlet_city = MyArrList_pin_location.get(position).get("fld_outlet_city").toString();
            String fld_name = MyArrList_pin_location.get(position).get("fld_name").toString();
            String definedRadius = MyArrList_pin_location.get(position).get("definedRadius").toString();
            String outletDistance = MyArrList_pin_location.get(position).get("outletDistance").toString();

            // A value that fails to parse keeps 0.0. For example, an unparsable radius leaves both
            // at 0.0, and 0.0 >= 0.0 enables the row.
            double definedRadiusDouble = 0.0, outletDistanceDouble = 0.0;
            try {
                definedRadiusDouble = Double.parseDouble(definedRadius);
                outletDistanceDouble = Double.parseDouble(outletDistance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.tv_owner.setText(fld_outlet_person);
            holder.tv_name.setText(fld_outlet_name);

            // Reads the row's values when tapped, using the position captured at bind time.
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String fld_outlet_id = MyArrList_pin_location.get(position).get("fld_outlet_id").toString();
                    String fld_outlet_name = MyArrList_pin_location.get(position).get("fld_outlet_name").toString();
                    String fld_outlet_person = MyArrList_pin_location.get(position).get("fld_outlet_person").toString();
                    String fld_fertilizer_licence = MyArrList_pin_location.get(position).get("fld_fertilizer_licence").toString();
                    String fld_outletper_mobile = MyArrList_pin_location.get(position).get("fld_outletper_mobile").toString();
                    String fld_outlet_mobile = MyArrList_pin_location.get(position).get("fld_outlet_mobile").toString();
                    String fld_outletper_email = MyArrList_pin_location.get(position).get("fld_outletper_email").toString();
                    String fld_pesticides_licence = MyArrList_pin_location.get(position).get("fld_pesticides_licence").toString();
                    String fld_outlet_address = MyArrList_pin_location.get(position).get("fld_outlet_address").toString();
                    String fld_outlet_state = MyArrList_pin_location.get(position).get("fld_outlet_state").toString();
                    String fld_outlet_district = MyArrList_pin_location.get(position).get("fld_outlet_district").toString();
                    String fld_outlet_taluka = MyArrList_pin_location.get(position).get("fld_outlet_taluka").toString();
                    String fld_outlet_city = MyArrList_pin_location.get(position).get("fld_outlet_city").toString();
                    String fld_remark = MyArrList_pin_location.get(position).get("fld_remark").toString();
                    String fld_latitude = MyArrList_pin_location.get(position).get("fld_latitude").toString();
                    String fld_longitude = MyArrList_pin_location.get(position).get("fld_longitude").toString();
                    String fld_dist_name = MyArrList_pin_location.get(position).get("fld_dist_name").toString();
                    String fld_name = MyArrList_pin_location.get(position).get("fld_name").toString();
                    String fld_gst_no = MyArrList_pin_location.get(position).get("fld_gst_no").toString();
                    String fld_seed_licence = MyArrList_pin_location.get(position).get("fld_seed_licence").toString();


                    // Passes 20 of the row's fields to the detail screen. definedRadius and
                    // outletDistance are not included.
                    Bundle bundle = new Bundle();

                    bundle.putString("fld_outlet_id", fld_outlet_id);
                    bundle.putString("fld_outlet_name", fld_outlet_name);
                    bundle.putString("fld_outlet_person", fld_outlet_person);
                    bundle.putString("fld_fertilizer_licence", fld_fertilizer_licence);
                    bundle.putString("fld_outletper_mobile", fld_outletper_mobile);
                    bundle.putString("fld_outlet_mobile", fld_outlet_mobile);
                    bundle.putString("fld_outletper_email", fld_outletper_email);
                    bundle.putString("fld_pesticides_licence", fld_pesticides_licence);
                    bundle.putString("fld_outlet_address", fld_outlet_address);
                    bundle.putString("fld_outlet_state", fld_outlet_state);
                    bundle.putString("fld_outlet_district", fld_outlet_district);
                    bundle.putString("fld_outlet_taluka", fld_outlet_taluka);
                    bundle.putString("fld_outlet_city", fld_outlet_city);
                    bundle.putString("fld_remark", fld_remark);
                    bundle.putString("fld_latitude", fld_latitude);
                    bundle.putString("fld_longitude", fld_longitude);
                    bundle.putString("fld_dist_name", fld_dist_name);
                    bundle.putString("fld_name", fld_name);
                    bundle.putString("fld_gst_no", fld_gst_no);
                    bundle.putString("fld_seed_licence", fld_seed_licence);
                    // Marks this as an edit of an existing outlet, unlike the header tap, which
                    // opens the screen with no arguments.
                    bundle.putString("is_update", "yes");

                    // The edit path skips the GPS and permission checks in openPinLocationFragment
                    // and replaces the content frame directly.
                    if (isAttend) {

                        Fragment fragment = new FragmentOutletDetails();
                        fragment.setArguments(bundle);
                        FragmentTransaction fr_transaction = getFragmentManager().beginTransaction();
                        fr_transaction.replace(R.id.content_frame, fragment);
                        fr_transaction.addToBackStack(null);
                        fr_transaction.commit();
                    } else {
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        add_in_out_details();
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", listener)
                                .setNegativeButton("Later", listener)
                                .setCancelable(false)
                                .setTitle("Exit")
                                .show();
                    }

                }
            });

            // Example: radius 100 and distance 45.5 shows the pin and enables remarks; distance
            // 150 hides the pin and makes the row not clickable.
            if (definedRadiusDouble >= outletDistanceDouble) {
                holder.imgPinLocation.setVisibility(View.VISIBLE);
                holder.ll_add_remark.setClickable(true);
                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isAttend) {
                            // Uses the fragment's coordinates from the last getLocation call; a
                            // zero in either blocks the remark screen with a toast.
                            if (latitude != 0.0 && longitude != 0.0) {
                                String outlet_id = MyArrList_pin_location.get(position).get("fld_outlet_id").toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("outlet_id", outlet_id);
                                bundle.putDouble("latitude", latitude);
                                bundle.putDouble("longitude", longitude);

                                // FragmentAddRemark receives the outlet id and the current
                                // coordinates as arguments.
                                Fragment fragment = new FragmentAddRemark();
                                fragment.setArguments(bundle);
                                FragmentTransaction fr_transaction = getFragmentManager().beginTransaction();
                                fr_transaction.replace(R.id.content_frame, fragment);
                                fr_transaction.addToBackStack(null);
                                fr_transaction.commit();
                            } else {
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    switch (id) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            add_in_out_details();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?")
                                    .setPositiveButton("IN", listener)
                                    .setNegativeButton("Later", listener)
                                    .setCancelable(false)
                                    .setTitle("Exit")
                                    .show();
                        }
                    }
                });
            } else {
                // Out of range: the pin is hidden and the remark area is made not clickable.
                holder.imgPinLocation.setVisibility(View.GONE);
                holder.ll_add_remark.setClickable(false);
            }

        }

        // Return the size of arraylist
        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return MyArrList_pin_location != null ? MyArrList_pin_location.size() : 0;
        }

        /**
         * Each position is its own view type, so RecyclerView never hands a holder bound for one
         * position to another.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Caches the row's views once per inflated item, so onBindViewHolder does not look them up
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgPinLocation;
        TextView tv_owner, tv_name;
        LinearLayout ll_edit, ll_add_remark;

        public MyViewHolder(View v) {
            super(v);
            imgPinLocation = v.findViewById(R.id.imgPinLocation);
            tv_owner = v.findViewById(R.id.tv_owner);
            tv_name = v.findViewById(R.id.tv_name);
            ll_edit = v.findViewById(R.id.ll_edit);
            ll_add_remark = v.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * The ClassGlobal hook runs before the framework's onResume on every return to this screen.
     */
    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    /**
     * Paired with onResume: the ClassGlobal pause hook runs before the framework's onPause.
     */
    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
