/*
 * Runs the main screen: a navigation drawer whose rows swap fragments into one content frame, an
 * attendance punch that posts the device location to the server, and startup chores such as
 * permission requests and an in-app update check. onCreate reads login and attendance state from a
 * private preferences file and uses it to pick the punch label and which drawer rows are visible.
 * Logout, a successful punch and the home row all restart the activity, so this setup runs again
 * with fresh state. getLocation tries two static helpers twice each, then falls back to saved
 * coordinates, and add_in_out_details sends a Volley POST only when that yields non-zero latitude
 * and longitude. The static Flag set by each drawer row decides whether onRestart recreates the
 * activity, and onBack walks the fragment back stack before offering to exit.
 */
package com.calvedex.making.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.fragment.FragmentAboutUS;
import com.calvedex.making.fragment.FragmentAnalyticalLab;
import com.calvedex.making.fragment.FragmentCategoryProduct;
import com.calvedex.making.fragment.FragmentContactUs;
import com.calvedex.making.fragment.FragmentEnquiry;
import com.calvedex.making.fragment.FragmentExpenseMaster;
import com.calvedex.making.fragment.FragmentFarmerRegistration;
import com.calvedex.making.fragment.FragmentLogin;
import com.calvedex.making.fragment.FragmentNotifications;
import com.calvedex.making.fragment.FragmentOtherExpenseMaster;
import com.calvedex.making.fragment.FragmentOutletDetails;
import com.calvedex.making.fragment.FragmentPinLocation;
import com.calvedex.utils.ClassConnectionDetector;
import com.calvedex.utils.GPSTracker;
import com.calvedex.utils.GetLocationUsingGoogleApi;
import com.calvedex.utils.MyLocationHelper;
import com.calvedex.utils.UpdateMobileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the listener of MyLocationHelper, but its three callbacks have empty bodies, so
 * every location this class uses comes from getLocation.
 */
public class ActHome extends AppCompatActivity implements MyLocationHelper.LocationUpdateListener {

    /**
     * Request code for the combined request built in allowPermissions. onCreate also asks for
     * READ_PHONE_STATE alone under code 1245, so results for that permission can arrive under
     * either code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    ClassConnectionDetector cd;
    /**
     * Session values copied from the preferences file in onCreate, with empty strings as defaults.
     * is_login must equal "yes" for the logged-in menu, and user_type decides which screen dealer
     * enquiry opens.
     */
    String user_id, user_name, is_login, user_type, attend_date;
    /**
     * True after an in punch recorded on attend_date. onCreate clears it when attend_date is not
     * today, and the punch row rereads it from preferences before use.
     */
    boolean isAttend;
    /**
     * Static, so it outlives restarts of this activity within the same process and starts at 0.
     * Lab, Products, Contact us, About us and Notifications set it to 0, and every other row sets
     * 1. onRestart recreates the activity only while it is 0. Example: open Products, leave and
     * come back, and a fresh ActHome replaces the product screen; open Farmer registration instead
     * and the screen is kept.
     */
    public static int Flag;
    /**
     * Request code passed to openPinLocationFragment, which forwards it only to enableGps when GPS
     * is off.
     */
    public static final int REQUEST_ID = 111;
    LinearLayout ll_menu;
    TextView tv_logo, tv_in_out, tv_login;
    TableRow tr_home, tr_enquiry, tr_products, tr_dealer_enquiry, tr_farmer, tr_expenses_master, tr_other_expenses,
            tr_in_out, tr_login, tr_contactus, tr_lab, tr_about_us, tr_scocial, tr_notifications;
    View view_home, view_enquiry, view_crops, view_dealer_enquiry, view_farmer, view_expenses_master,
            view_scocial, view_notifications, view_login, view_contactus, view_in_out, view_about_us, view_other_expenses;
    ImageView iv_drawer_back;
    private DrawerLayout drawer;
    /**
     * Static helpers shared by all instances. getLocation replaces either one with a new instance
     * when it cannot give a fix, and onCreate assigns fresh ones near its end.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    public static GPSTracker gpsTracker;
    /**
     * Last fix found by getLocation. Both start at 0.0, and 0 in either is treated as no fix by
     * getLocation and add_in_out_details.
     */
    double latitude, longitude;

    /**
     * Progress dialog for a punch. Each path through add_in_out_details and its Volley callbacks
     * dismisses it: success, error status, bad JSON, network error and the no-location branch.
     */
    private ProgressDialog dialog;

    private MyLocationHelper locationHelper;

    String existingVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);

        // Asks for the phone-state permission at once. allowPermissions, later in onCreate, builds
        // a wider request that includes it again while it is still not granted.
        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActHome.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1245);
        }

        // Starts the in-app update check. onResume calls it as well, so on launch it runs twice
        // and then again on every return to the screen.
        checkUpdate();

        locationHelper = new MyLocationHelper(this, this);

        drawer = findViewById(R.id.drawer_layout);

        // All session and attendance state lives in this one private file, and logout clears every
        // key in it.
        SharedPreferences preferences = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        user_name = preferences.getString("user_name", "");
        is_login = preferences.getString("is_login", "");
        user_type = preferences.getString("user_type", "");
        isAttend = preferences.getBoolean("isAttend", false);
        attend_date = preferences.getString("attend_date", "");

        cd = new ClassConnectionDetector(ActHome.this);
        // Startup location is fetched only when the connectivity check passes. This runs before
        // the static helpers are assigned near the end of onCreate, so on a first launch
        // getLocation finds them null and builds its own.
        if (cd.isConnectingToInternet()) {
            getLocation();
        }

        ll_menu = findViewById(R.id.ll_menu);
        tv_logo = findViewById(R.id.tv_logo);
        ll_menu.setVisibility(View.VISIBLE);

        // The menu button toggles the left drawer, closing it when it is already open.
        ll_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        TextView txtView = findViewById(R.id.activity_main_jtv_text);

        // The app bar is held in a static field of ClassGlobal. Each drawer row below sets it
        // visible again before opening its fragment.
        ClassGlobal.ll_appbar = findViewById(R.id.ll_appbar);

        ClassGlobal.ll_appbar.setElevation(0.0f);

        NavigationView navigationView = findViewById(R.id.nav_view);

        TextView tv_navUserName = navigationView.findViewById(R.id.tv_navUserName);
        TextView tvVersion = navigationView.findViewById(R.id.tvVersion);
        tv_navUserName.setText(user_name);

        // Shows the installed versionName after "V ", for example "V 2.3". If the package lookup
        // fails, the trace is printed and the label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The rows and their divider views are looked up inside the navigation view, not the
        // activity layout.
        tr_home = navigationView.findViewById(R.id.tr_home);
        tr_enquiry = navigationView.findViewById(R.id.tr_enquiry);
        tr_products = navigationView.findViewById(R.id.tr_products);
        tr_dealer_enquiry = navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_farmer = navigationView.findViewById(R.id.tr_farmer);
        tr_expenses_master = navigationView.findViewById(R.id.tr_expenses_master);
        tr_other_expenses = navigationView.findViewById(R.id.tr_other_expenses);
        tr_login = navigationView.findViewById(R.id.tr_login);
        tr_contactus = navigationView.findViewById(R.id.tr_contactus);
        tr_lab = navigationView.findViewById(R.id.tr_lab);
        tr_in_out = navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = navigationView.findViewById(R.id.tr_notifications);
        tr_about_us = navigationView.findViewById(R.id.tr_about_us);

        view_home = navigationView.findViewById(R.id.view_home);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        view_other_expenses = navigationView.findViewById(R.id.view_other_expenses);
        view_login = navigationView.findViewById(R.id.view_login);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_about_us = navigationView.findViewById(R.id.view_about_us);
        view_enquiry = navigationView.findViewById(R.id.view_enquiry);

        tv_login = navigationView.findViewById(R.id.tv_login);
        tv_in_out = navigationView.findViewById(R.id.tv_in_out);

        view_login = navigationView.findViewById(R.id.view_login);
        view_in_out = navigationView.findViewById(R.id.view_in_out);

        Calendar calendar = Calendar.getInstance(); // creates calendar
        // The same dd-MM-yyyy pattern is used when a punch succeeds, so the saved attend_date and
        // today's string compare as plain text.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(calendar.getTime());

        // Attendance resets each day. The out label shows only when the stored flag is set and the
        // stored date is today. Example: an in punch saved on an earlier day gives a different
        // date string, so the label returns to IN PUNCH and false is written back, making the next
        // punch an in punch again.
        if (isAttend && currentDate.equals(attend_date)) {
            tv_in_out.setText("OUT PUNCH");
        } else {
            tv_in_out.setText("IN PUNCH");
            isAttend = false;
            preferences = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isAttend", false);
            editor.commit();
        }

        // These four rows start hidden. The login check further down shows farmer, expenses and
        // punch for a logged-in user, and the other-expenses row stays hidden in both cases.
        tr_farmer.setVisibility(View.GONE);
        view_farmer.setVisibility(View.GONE);

        tr_expenses_master.setVisibility(View.GONE);
        view_expenses_master.setVisibility(View.GONE);

        tr_in_out.setVisibility(View.GONE);
        view_in_out.setVisibility(View.GONE);

        tr_other_expenses.setVisibility(View.GONE);
        view_other_expenses.setVisibility(View.GONE);

        // Home toggles the drawer and then restarts the activity. The restart drops the fragment
        // back stack and runs all of onCreate again.
        tr_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                ll_menu.setVisibility(View.VISIBLE);
                Intent intent = new Intent(ActHome.this, ActHome.class);
                startActivity(intent);
                finish();

            }
        });

        // Flag 1 keeps this screen across onRestart. The enquiry fragment is added over the
        // current content without clearing the back stack, so repeated taps stack entries that
        // Back removes one at a time.
        tr_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                Bundle bundle = new Bundle();
                bundle.putString("product_id", "0");
                bundle.putString("product_name", "");
                FragmentEnquiry fragment = new FragmentEnquiry();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Lab is also added rather than replaced. Its Flag 0 makes a return through onRestart
        // rebuild the home screen.
        tr_lab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentAnalyticalLab fragment = new FragmentAnalyticalLab();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // This row and most of the ones below clear the whole back stack first. Each screen then
        // sits as the only entry, so one Back reaches the count-of-one case in onBack.
        tr_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentCategoryProduct fragmentCategoryProduct = new FragmentCategoryProduct();
                FragmentManager fragmentManager = getFragmentManager();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued,
                // and the replace committed after it runs on the emptied stack.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentCategoryProduct);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // An empty user_type opens the outlet details screen directly. Any other value goes
        // through openPinLocationFragment, which first needs GPS on and a location permission.
        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                if (user_type.equals("")) {
                    FragmentOutletDetails fragmentOutletDetails = new FragmentOutletDetails();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragmentOutletDetails);
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    Flag = 1;
                    FragmentPinLocation fragmentPinLocation = new FragmentPinLocation();
                    openPinLocationFragment(fragmentPinLocation, REQUEST_ID);
                }
            }
        });

        // Farmer registration passes the same GPS and permission checks as the pin location screen
        // and uses REQUEST_ID for the GPS prompt.
        tr_farmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentFarmerRegistration fragmentFarmerRegistration = new FragmentFarmerRegistration();

                openPinLocationFragment(fragmentFarmerRegistration, REQUEST_ID);

            }
        });

        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentExpenseMaster fragmentExpenseMaster = new FragmentExpenseMaster();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentExpenseMaster);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        tr_other_expenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentOtherExpenseMaster fragmentOtherExpenseMaster = new FragmentOtherExpenseMaster();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentOtherExpenseMaster);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // One row both logs in and logs out, depending on is_login. Further down its label is set
        // to LOGIN or LOGOUT to match.
        tr_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flag = 1;
                if (is_login.equals("yes")) {
                    // One listener serves both buttons, and only BUTTON_POSITIVE acts. No just
                    // closes the dialog, which cannot be cancelled any other way.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            if (button == DialogInterface.BUTTON_POSITIVE) {
                                SharedPreferences preferences = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                // clear() removes every key, attendance included. After the
                                // restart is_login is empty, so the logged-out menu shows and the
                                // punch state starts from IN.
                                editor.clear();
                                editor.commit();
                                Intent intent = new Intent(ActHome.this, ActHome.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    builder.setMessage("Are you sure to logout?").setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                } else {
                    // Not logged in: the login screen replaces the content as the only back-stack
                    // entry.
                    Flag = 1;
                    ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                    drawer.closeDrawer(Gravity.LEFT);
                    FragmentLogin fragmentLogin = new FragmentLogin();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, fragmentLogin);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }


            }
        });

        // Contact us, About us and Notifications follow the same clear-and-replace pattern with
        // Flag 0.
        tr_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentContactUs fragmentContactUs = new FragmentContactUs();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentContactUs);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        tr_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentAboutUS fragmentAboutUS = new FragmentAboutUS();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentAboutUS);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        tr_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);
                FragmentNotifications fragmentNotifications = new FragmentNotifications();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.content_frame, fragmentNotifications);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Punch handler. isAttend is reloaded here, so the confirmation text and the status sent
        // by getParams use the stored value, not the one loaded in onCreate.
        tr_in_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flag = 1;

                SharedPreferences preferences = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
                isAttend = preferences.getBoolean("isAttend", false);

                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.LEFT);

                try {
                    LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    // With GPS on, either location permission is enough to reach the confirmation.
                    // Only when both are denied does the user get the settings hint.
                    if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED && ContextCompat
                                .checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(ActHome.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                        }
                                    }).show();
                        } else {
                            // Example: isAttend false gives "Are you sure you want to In?" and
                            // status 1 in getParams; true gives "Out" and status 2.
                            String str_status = "In";
                            if (isAttend) {
                                str_status = "Out";
                            }
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    if (button == DialogInterface.BUTTON_POSITIVE) {
                                        add_in_out_details();
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Are you sure you want to " + str_status + "?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }
                    } else {

                        // With GPS off, enableGps is tried with request code 999. Only a false
                        // return shows the dialog that opens the location settings screen.
                        if (!getLocationUsingGoogleApi.enableGps(ActHome.this, 999)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception is printed, and the tap then has no visible effect beyond
                    // closing the drawer.
                    e.printStackTrace();
                }
            }
        });

        // Logged-in users get the farmer, expenses, punch and dealer enquiry rows and lose the
        // plain enquiry row. Otherwise the dealer enquiry and enquiry rows keep their layout
        // visibility.
        if (is_login.equals("yes")) {
            tv_login.setText("LOGOUT");

            tr_farmer.setVisibility(View.VISIBLE);
            view_farmer.setVisibility(View.VISIBLE);

            tr_expenses_master.setVisibility(View.VISIBLE);
            view_expenses_master.setVisibility(View.VISIBLE);

            tr_in_out.setVisibility(View.VISIBLE);
            view_in_out.setVisibility(View.VISIBLE);

            tr_dealer_enquiry.setVisibility(View.VISIBLE);
            view_dealer_enquiry.setVisibility(View.VISIBLE);

            tr_enquiry.setVisibility(View.GONE);
            view_enquiry.setVisibility(View.GONE);

        } else {
            tv_login.setText("LOGIN");

            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);

            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);

            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
        }

        // The helpers are created right after the permission request is made, whether or not it is
        // granted.
        allowPermissions();
        // These replace any helpers that getLocation created earlier in onCreate and are shared
        // through the static fields.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(this, ActHome.this);
        gpsTracker = new GPSTracker(this);

        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            Bundle bundle_extras = intent.getExtras();
            Bundle bundle = bundle_extras.getBundle("fromNotifications");
        }
    }

    /**
     * The fragment is shown only when the GPS provider is on and at least one location permission
     * is granted. Otherwise the user gets a permission dialog or a GPS prompt. The request code
     * is used only for enableGps. Exceptions are printed and the screen stays as it was.
     */
    public void openPinLocationFragment(Fragment fragment, int requestCode) {
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (ContextCompat.checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ContextCompat
                        .checkSelfPermission(ActHome.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(ActHome.this)
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                }
                            }).show();
                } else {
                    // Here the transaction is begun before the back stack is popped. Both the pop
                    // and the commit are queued in call order, so the pop still runs before the
                    // replace.
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            } else {
                // The settings dialog shown on a false return opens the settings screen without a
                // request code.
                if (!getLocationUsingGoogleApi.enableGps(ActHome.this, requestCode)) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every permission not yet granted is collected into one request under
     * REQUEST_ID_MULTIPLE_PERMISSIONS. Nothing is requested when all are granted.
     */
    private void allowPermissions() {
        int CALL_PHONE = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        final int READ_PHONE_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (CALL_PHONE != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        // The array is sized exactly to the list, so toArray fills it instead of allocating a new
        // one.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray
                    (new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }

    }

    /**
     * Sends one in or out punch. The progress dialog shows first, then getLocation runs on the
     * calling thread. The POST goes out only when both coordinates are non-zero; otherwise the
     * dialog closes and a hint about GPS, internet and permissions appears. On success the stored
     * flag is flipped, attend_date becomes today and the activity restarts, so onCreate relabels
     * the punch row.
     */
    private void add_in_out_details() {
        dialog = new ProgressDialog(ActHome.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.show();

        getLocation();

        // Exact zero in either coordinate counts as no fix, as in getLocation, so a point with a
        // zero latitude or longitude also takes the failure branch.
        if (latitude != 0 && longitude != 0) {
            StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            try {
                                JSONObject json_obj = new JSONObject(response);
                                String status = json_obj.getString("status");
                                // A status other than "success" or "error" dismisses the progress
                                // dialog and shows nothing. A response that is not JSON, or has no
                                // status, shows the error toast.
                                if (status.equals("success")) {
                                    Toast.makeText(ActHome.this, "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();

                                    try {
                                        Calendar calendar = Calendar.getInstance(); // creates calendar
                                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        String currentDate = sdf.format(calendar.getTime());

                                        SharedPreferences preferences = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = preferences.edit();
                                        // !isAttend flips the value the punch was confirmed with.
                                        // An in punch stores true and an out punch stores false,
                                        // both dated today.
                                        editor.putBoolean("isAttend", !isAttend);
                                        editor.putString("attend_date", currentDate);
                                        editor.commit();

                                        // The restart runs onCreate again, which reads the new
                                        // flag and date and sets the punch label and menu.
                                        Intent intent = new Intent(ActHome.this, ActHome.class);
                                        startActivity(intent);
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (status.equals("error")) {
                                    // A status of "error" already had the progress dialog
                                    // dismissed at the top of onResponse, so only the toast
                                    // remains.
                                    Toast.makeText(ActHome.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ActHome.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts after the retry, connection failures and HTTP error codes all end
                    // here with the same toast.
                    dialog.dismiss();
                    Toast.makeText(ActHome.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    String status = "1";
                    if (isAttend) {
                        status = "2";
                    }

                    params.put("user_id", user_id);
                    params.put("in_out_status", status);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("geoAddress", ClassGlobal.getGeoAddress(ActHome.this, latitude, longitude));
                    return params;
                }

            };
            // 25000 ms timeout with one retry. DefaultRetryPolicy grows the timeout by itself
            // times the multiplier, so the retry waits 25000 + 25000 × 1.0 = 50000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));

            // Instantiate the RequestQueue.
            RequestQueue queue = Volley.newRequestQueue(ActHome.this);
            // A new request queue is created for every punch.
            queue.add(request);
        } else {
            // No usable fix: the progress dialog closes before the explanation appears, and
            // nothing is sent.
            dialog.dismiss();
            new AlertDialog.Builder(ActHome.this)
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions." +
                            " \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {

                }
            }).show();

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // user_id is read again from preferences and passed, with the user_type loaded in
        // onCreate, to UpdateMobileInfo.
        SharedPreferences prfs = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
        user_id = prfs.getString("user_id", "");

        final UpdateMobileInfo updateMobileInfo = new UpdateMobileInfo(ActHome.this, user_id, user_type);
    }

    /**
     * Fills latitude and longitude through a chain of sources, running each later step only while
     * either value is still 0. The Google API helper is tried first, then GPSTracker, then both
     * again, because a helper that could not answer is replaced by a new instance that may answer
     * on the second pass. If all fail, saved coordinates are parsed. Values from an earlier call
     * stay in the fields, so an old non-zero fix skips every later step when the first helper has
     * nothing new.
     */
    public void getLocation() {
        if(getLocationUsingGoogleApi !=null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation()!=null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        }else {
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(ActHome.this, ActHome.this);
        }

        // Checking with OR means one zero coordinate is enough to try the next source, which then
        // overwrites both.
        if (latitude == 0 || longitude == 0) {
            if(gpsTracker!=null && gpsTracker.canGetLocation) {
                latitude = gpsTracker.getLatitude();
                longitude = gpsTracker.getLongitude();
            }else {
                gpsTracker = new GPSTracker(ActHome.this);
            }
        }

        // Second pass over both helpers, using any instances the first pass created.
        if (latitude == 0 || longitude == 0) {
            if(getLocationUsingGoogleApi !=null && getLocationUsingGoogleApi.canGetLocation() &&
                    getLocationUsingGoogleApi.getLocation()!=null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            }else {
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(ActHome.this, ActHome.this);
            }

            if (latitude == 0 || longitude == 0) {
                if(gpsTracker!=null && gpsTracker.canGetLocation) {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                }else {
                    gpsTracker = new GPSTracker(ActHome.this);
                }
            }
        }

        // Last resort: the coordinates stored as strings under currentLatitude and
        // currentLongitude.
        if (latitude == 0 || longitude == 0) {
            SharedPreferences preferences = getSharedPreferences("KRISHIDOOT", MODE_PRIVATE);
            String lat = preferences.getString("currentLatitude", "0");
            String lng = preferences.getString("currentLongitude", "0");

            // A missing key yields "0" and so 0.0, and a blank string also gives 0.0 through the
            // length check. Any other non-numeric text would throw NumberFormatException out of
            // getLocation.
            latitude = lat.trim().length() > 0 ? Double.parseDouble(lat) : 0.0;
            longitude = lng.trim().length() > 0 ? Double.parseDouble(lng) : 0.0;
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * In a single press this closes an open drawer and also pops the back stack or offers to exit.
     */
    public void onBack() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.START))
            drawer.closeDrawer(Gravity.START);

        FragmentManager fragmentManager = getFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();

        // With no fragment entries the home content is showing, so Back asks for confirmation
        // before finishing.
        if (backStackCount <= 0) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    if (button == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
            builder.setMessage("Are you sure to exit?").setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener).setCancelable(false).setTitle("Exit").show();
        } else {
            // Example: with one entry left, the menu button and home title are restored before the
            // pop reveals the home content. With more entries the title changes only when the top
            // entry is named "Products"; entries added in this class carry a null name, so the
            // title stays unchanged for them.
            if (backStackCount == 1) {
                ll_menu.setVisibility(View.VISIBLE);
                tv_logo.setText("Krishidoot Bio-Herbals");
            } else {
                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(backStackCount - 1);
                String tag = backEntry.getName();
                if (tag != null) {
                    if (tag.equals("Products")) {
                        tv_logo.setText("Products");

                    }
                }
            }
            // The pop is queued and takes effect after this method returns.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        // The update check runs before ClassGlobal's resume call and before the framework's
        // onResume.
        checkUpdate();
        ClassGlobal.getOnResumeBackground(ActHome.this);
        super.onResume();
    }

    private AppUpdateManager appUpdateManager;
    private static final int MY_REQUEST_CODE = 5001;

    /**
     * Each call creates a new AppUpdateManager and stores it in the field. The success listener
     * reads the field when it fires, so it uses the most recent manager. The flow starts only when
     * an update is available and the IMMEDIATE type is allowed, and its result returns to
     * onActivityResult under MY_REQUEST_CODE.
     */
    private void checkUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Requests the current update info from Play.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, ActHome.this, MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // ClassGlobal is called before the framework's onPause.
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    /**
     * Runs when the stopped activity becomes visible again. While Flag is 0 it sets 1 and starts a
     * fresh ActHome, so the next return keeps whatever is shown; with Flag 1 nothing happens.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (Flag == 0) {
            Flag = 1;
            Intent intent = new Intent(this, ActHome.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStartLoc() {

    }

    @Override
    public void onUpdateLoc(Location location) {

    }

    @Override
    public void onFailureLoc(Exception exception) {

    }

    /**
     * Only MY_REQUEST_CODE is handled here; other request codes reach only super. Any result other
     * than RESULT_OK is logged with its code and the check runs again, so an immediate update that
     * is not completed is offered again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Log.d("UPDATE", "Update flow failed! Result code: " + resultCode);
                // If the update is cancelled or fails,
                // you can request to start the update again.
                checkUpdate();
            }
        }
    }
}
