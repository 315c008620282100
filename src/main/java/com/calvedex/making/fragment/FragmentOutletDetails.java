/*
 * Shows a dealer form that either creates a new outlet record or, when the arguments carry
 * is_update "yes", edits an existing one whose stored values pre-fill the fields. The state,
 * district and taluka spinners are filled from the server in a chain: get_state fills the states,
 * picking a state calls get_district_taluka, and picking a district copies that district's
 * embedded taluka rows into the taluka spinner. The submit button checks the fields in a fixed
 * order, then posts either to pin_location with a current fix or to update_pin_location. For new
 * records the fix comes from MyLocationHelper's listener, and getLocation() falls back through the
 * location providers shared on ActHome and then through saved coordinates. A latitude or longitude
 * of 0.0 is treated as "no fix" throughout.
 */
package com.calvedex.making.fragment;

import static android.content.ContentValues.TAG;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.activity.ActHome;
import com.calvedex.model.ModelSpinnerDistrict;
import com.calvedex.model.ModelSpinnerState;
import com.calvedex.model.ModelSpinnerTaluka;
import com.calvedex.utils.ClassConnectionDetector;
import com.calvedex.utils.GPSTracker;
import com.calvedex.utils.GetLocationUsingGoogleApi;
import com.calvedex.utils.MyLocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form's views, the text snapshots (str_*), the incoming record (fld_*) and the spinner
 * lists. The spinner listeners, the location listener and the Volley callbacks all run on the main
 * thread and write into these shared fields.
 */
public class FragmentOutletDetails extends Fragment {

    View rootview;
    LinearLayout ll_menu;
    LinearLayout ll_logo;
    FrameLayout xml_outlet_details;
    EditText et_outlet_name, et_contact_person, et_mobile_no, et_fertilizer_licence, et_pesticides_licence, et_remark,
            et_mobile_no2, et_email, et_address, et_seed_licence, et_gst_no;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name;
    /**
     * Trimmed form text copied on each submit tap. str_state, str_district and str_taluka instead
     * hold the ids last picked in the spinners, and those are what the request parameters send.
     */
    String str_outlet_name, str_contact_person, str_mobile_no, str_fertilizer_licence, str_pesticides_licence, str_remark,
            str_mobile_no2, str_gstno, str_email = "", str_district = "", str_taluka = "", str_address, str_state = "", str_seed_licence;
    /**
     * Values of the record being edited, copied from the fragment arguments. fld_outlet_state,
     * fld_outlet_district and fld_outlet_taluka are ids that are matched against spinner rows to
     * restore the stored selection.
     */
    String fld_outlet_id, fld_outlet_name, fld_outlet_person, fld_outlet_mobile, fld_outletper_email, fld_outletper_mobile,
            fld_fertilizer_licence, fld_pesticides_licence, fld_outlet_address, fld_outlet_city, fld_outlet_district,
            fld_outlet_taluka, fld_remark, fld_latitude, fld_longitude, fld_dist_name, fld_name, fld_gst_no, fld_seed_licence,
            is_update = "", fld_outlet_state;
    ProgressDialog dialog;
    TelephonyManager telephonyManager;
    Button btn_submit;
    /**
     * True from the moment a submit or update starts until its response, its error or the no-fix
     * branch clears it, together with disabling btn_submit.
     */
    private boolean isProcessing = false;
    /**
     * Set from is_update in onCreateView and read in onViewCreated, which runs after it, to decide
     * whether a location helper is created.
     */
    boolean isUpdate = false;
    private LinearLayout llLocationProgress;
    /**
     * Sent as the user_id parameter of each of the four requests made here.
     */
    String user_id = "0", user_name;
    /**
     * A value of 0.0 in either coordinate means no fix. getLocation() fills these fields, and both
     * submit paths send them.
     */
    double latitude = 0.0, longitude = 0.0;
    String imei = "";
    //Fetch District & taluka list
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;
    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;
    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;
    /**
     * Backing lists for the three spinners. Whenever they are filled, each starts with a
     * placeholder row whose id is "0", which the submit checks reject.
     */
    private ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();
    private ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();
    private ArrayList<ModelSpinnerState> stateList = new ArrayList<>();
    ClassConnectionDetector cd;

    /**
     * Receives fixes from MyLocationHelper, which onViewCreated creates only for new records. It
     * toggles llLocationProgress and keeps each fix in location for the submit tap.
     */
    private MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i(TAG, "onStartLoc: ");
            llLocationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdateLoc(Location location) {
            llLocationProgress.setVisibility(View.GONE);
            FragmentOutletDetails.this.location = location;
            // Without a geocoded address the fix is still kept in location, but neither the form
            // nor a pending submit is touched.
            Address address = ClassGlobal.getAddress(getActivity(), location);
            if (address == null) {
                return;
            }

            String addressString = ClassGlobal.getStringAddress(address);
            Log.i(TAG, "Address: " + addressString);
            // A pending submit is sent with this fix's coordinates, and the flag is then cleared
            // so that one fix triggers it only once.
            if (callSubmitFunction) {
                submit_new_outlet_details(location.getLatitude(), location.getLongitude());
                callSubmitFunction = false;
            } else {
                /* get address state & district */
                stateByGps = address.getAdminArea();
                // The admin area gives the state and the sub-admin area the district; only the
                // state is matched against stateList here.
                distByGps = address.getSubAdminArea();
                // select stateByGps
                if (stateList != null && !stateList.isEmpty()) {
                    // getStatePosition returns 0 for a null or unmatched name, so GPS never picks
                    // the placeholder. A real match fires the state listener, which loads that
                    // state's districts.
                    int pos = getStatePosition(stateByGps);
                    if (pos > 0) {
                        spinner_state_name.setSelection(pos);
                    }
                }


                // On each such fix the geocoded text replaces whatever the user typed in the
                // address field.
                et_address.setText(addressString);
            }
        }

        @Override
        public void onFailureLoc(Exception e) {
            // A failed lookup only hides the progress row. location keeps any earlier fix, and the
            // submit tap passes 0.0 coordinates while it is still null.
            llLocationProgress.setVisibility(View.GONE);
            Log.i(TAG, "onCompleteLoc: ");
        }
    };
    /**
     * Last fix delivered by the helper; null until the first one arrives.
     */
    private Location location;
    /**
     * When set, the next geocoded fix submits the new record instead of filling the form.
     */
    private boolean callSubmitFunction = false;
    private MyLocationHelper locationHelper;

    /**
     * Builds the form, reads the login and the arguments, seeds the spinner placeholders, wires
     * the listeners and starts the state lookup. The arguments are read before the update block
     * and the listeners because both read is_update.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);

        // The app bar, menu and logo belong to the host activity, so they are shown from here, and
        // the title is set on the activity's tv_logo.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        ll_logo = getActivity().findViewById(R.id.ll_logo);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        cd = new ClassConnectionDetector(getActivity());
        Bundle bundle = getArguments();
        ((TextView) getActivity().findViewById(R.id.tv_logo)).setText("Dealer Enquiry");

        // user_id stays "0" unless is_login is "yes". The same KRISHIDOOT
        // file holds the saved fallback coordinates read by getLocation().
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("is_login", "").equals("yes")) {
            user_id = sharedPreferences.getString("user_id", "");
            user_name = sharedPreferences.getString("user_name", "");

        }
        //GET CURRENT LOCATION.
        getLocation();

        xml_outlet_details = rootview.findViewById(R.id.xml_outlet_details);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_pesticides_licence = rootview.findViewById(R.id.et_pesticides_licence);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        et_fertilizer_licence = rootview.findViewById(R.id.et_fertilizer_licence);
        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);
        et_gst_no = rootview.findViewById(R.id.et_gst_no);
        et_seed_licence = rootview.findViewById(R.id.et_seed_licence);

        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // These first adapters get the dropdown row layout and are attached to the spinners below.
        // The ones created a few lines later replace them in the fields and are attached later by
        // setAdapter calls in the listeners and parsers.
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // Seeds each list with its placeholder. District "0" carries its own one-row taluka list,
        // so picking it leaves only "Select Taluka", and state "0" stands for no state. talukaList
        // stays empty until the district spinner reports a selection.
        ArrayList<ModelSpinnerTaluka> talukaLists = new ArrayList<>();
        talukaLists.add(new ModelSpinnerTaluka("0", "Select Taluka"));
        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0", "Select District", talukaLists));

        this.stateList.clear();
        this.stateList.add(new ModelSpinnerState("0", "Select State"));

        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // These replacements wrap the same list objects, so rows added to districtList, talukaList
        // or stateList appear in whichever adapter is attached once it is notified or reattached.
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);


        // Without arguments the fragment creates a new record and is_update stays "", so every
        // is_update check reads false.
        if (bundle != null) {
            fld_outlet_id = bundle.getString("fld_outlet_id");
            fld_outlet_name = bundle.getString("fld_outlet_name");
            fld_outlet_person = bundle.getString("fld_outlet_person");
            fld_outletper_mobile = bundle.getString("fld_outletper_mobile");
            fld_outlet_mobile = bundle.getString("fld_outlet_mobile");
            fld_outletper_email = bundle.getString("fld_outletper_email");
            fld_fertilizer_licence = bundle.getString("fld_fertilizer_licence");
            fld_pesticides_licence = bundle.getString("fld_pesticides_licence");
            fld_outlet_address = bundle.getString("fld_outlet_address");
            // The chained assignments seed str_state, str_district and str_taluka with the stored
            // ids. An update therefore sends them unless the spinner listeners overwrite them with
            // a new pick.
            str_state = fld_outlet_state = bundle.getString("fld_outlet_state");
            str_district = fld_outlet_district = bundle.getString("fld_outlet_district");
            str_taluka = fld_outlet_taluka = bundle.getString("fld_outlet_taluka");
            fld_outlet_city = bundle.getString("fld_outlet_city");
            fld_remark = bundle.getString("fld_remark");
            fld_latitude = bundle.getString("fld_latitude");
            fld_longitude = bundle.getString("fld_longitude");
            fld_dist_name = bundle.getString("fld_dist_name");
            fld_name = bundle.getString("fld_name");
            fld_seed_licence = bundle.getString("fld_seed_licence");
            fld_gst_no = bundle.getString("fld_gst_no");
            is_update = bundle.getString("is_update");
            isUpdate = is_update.equals("yes");
        }

        llLocationProgress = rootview.findViewById(R.id.llLocationProgress);
        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a submit or update runs, taps are ignored.
                if (isProcessing) return;
                // Each field is read and trimmed on every tap, so a value made only of spaces
                // counts as empty. The getParams overrides read these snapshots when Volley builds
                // the request.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_fertilizer_licence = et_fertilizer_licence.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_pesticides_licence = et_pesticides_licence.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();
                str_gstno = et_gst_no.getText().toString().trim();
                str_seed_licence = et_seed_licence.getText().toString().trim();

                // The selected spinner rows give the ids checked below. "0" is left when a spinner
                // has no selection, and the checks then reject it.
                String str_state_id = "0", str_district_id = "0", str_taluka_id = "0";
                ModelSpinnerState selectedState_ = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (selectedState_ != null) {
                    str_state_id = selectedState_.getState_id();
                }

                ModelSpinnerDistrict selectedDist_ = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                if (selectedDist_ != null) {
                    str_district_id = selectedDist_.getDistrict_id();
                }
                ModelSpinnerTaluka selectedTaluka_ = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                if (selectedTaluka_ != null) {
                    str_taluka_id = selectedTaluka_.getTaluka_id();
                }

                // The checks run in this order and only the first failure is reported. For
                // example, a 5-digit main mobile number fails the length check. An empty alternate
                // number or email passes, but a non-empty one must have 10 or more characters or
                // match regEx.
                if (str_outlet_name.length() == 0) {
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Shop Name", Toast.LENGTH_LONG).show();
                } else if (str_contact_person.length() == 0) {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Owner Name", Toast.LENGTH_LONG).show();
                } else if (str_mobile_no.length() < 10) {
                    et_mobile_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                } else if (str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10) {
                    et_mobile_no2.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_LONG).show();
                } else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_LONG).show();
                } else if (str_gstno.length() == 0) {
                    et_gst_no.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter GST No.", Toast.LENGTH_LONG).show();
                } else if (str_address.length() == 0) {
                    et_address.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_LONG).show();
                } else if (str_state_id != null && str_state_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_LONG).show();
                } else if (str_district_id != null && str_district_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_LONG).show();
                } else if (str_taluka_id != null && str_taluka_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_LONG).show();
                } else {
                    // With no connection the tap does nothing and shows no message.
                    if (cd.isConnectingToInternet()) {
                        // An update posts straight away with the coordinates already in the
                        // fields. A new record passes the helper's last fix, or 0.0 for both when
                        // none arrived, and submit_new_outlet_details decides which coordinates to
                        // send.
                        if (is_update.equals("yes")) {
                            update_outlet_details();
                        } else {
                            //GET CURRENT LOCATION.
                            submit_new_outlet_details(location != null ? location.getLatitude() : 0.0,
                                    location != null ? location.getLongitude() : 0.0);
                        }
                    }
                }
            }
        });

        // SET DATA FOR UPDATE
        if (is_update.equals("yes")) {
            // The stored values fill the text fields here. The spinners are restored through
            // getState instead, whose selection starts the state, district and taluka chain.
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            et_pesticides_licence.setText(fld_pesticides_licence);
            et_fertilizer_licence.setText(fld_fertilizer_licence);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            et_gst_no.setText(fld_gst_no);
            et_seed_licence.setText(fld_seed_licence);
            et_remark.setText(fld_remark);
            // A stored state id of null or "0" leaves the state list as just its placeholder,
            // because this is the only getState call made in update mode.
            if (fld_outlet_state != null && !fld_outlet_state.equals("0")) {
                getState();
            }
        }

        // Picking a district copies that district's taluka rows into talukaList and reattaches the
        // taluka adapter. In update mode the row whose id equals fld_outlet_taluka is then
        // selected without animation.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // str_district follows each pick, placeholder included, so it is the submit's id
                // check that rejects "0".
                ModelSpinnerDistrict selectedItem = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                str_district = selectedItem.getDistrict_id();
                talukaList.clear();
                talukaList.addAll(selectedItem.getTalukaList());
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);
                if (is_update.equals("yes")) {
                    for (int m = 0; m < talukaList.size(); m++) {
                        String id_value = talukaList.get(m).getTaluka_id();
                        if (fld_outlet_taluka.equals(id_value)) {
                            if (spinner_taluka_name.getAdapter().getCount() > m)
                                spinner_taluka_name.setSelection(m, false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Each taluka pick records its id in str_taluka and moves focus to the remark field.
        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerTaluka selectedItem = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                str_taluka = selectedItem.getTaluka_id();
                et_remark.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A real state id starts get_district_taluka for that state. Choosing the placeholder "0"
        // fetches nothing and leaves the district list as it was.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerState selectedItem = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (selectedItem != null) {
                    str_state = selectedItem.getState_id();
                    if (selectedItem.getState_id() != null && !selectedItem.getState_id().equals("0")) {
                        get_district_taluka(str_state);
                    }
                } else {
                    // With no selected row, the district list is reset to its placeholder and
                    // talukaList is emptied. The district adapter is reattached so the spinner
                    // shows the reset.
                    districtList.clear();
                    talukaList.clear();
                    ArrayList<ModelSpinnerTaluka> talukaLists = new ArrayList<>();
                    talukaLists.add(new ModelSpinnerTaluka("0", "Select Taluka"));
                    districtList.clear();
                    districtList.add(new ModelSpinnerDistrict("0", "Select District", talukaLists));
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // In update mode getState is called from the restore block instead, so here it runs only
        // for a new record with a connection.
        if (!is_update.equals("yes") && cd.isConnectingToInternet()) {
            getState();
        }

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // isUpdate follows is_update; the helper and its listener are created only while
        // isUpdate is false, so an edit keeps the stored address and state. onCreateView has
        // already run, so llLocationProgress and the form fields the listener touches are set.
        if (!isUpdate) {
            locationHelper = new MyLocationHelper(getActivity(), locationUpdateListener);
        }
    }

    /**
     * Posts user_id to get_state and appends each returned row, read from fld_state_id and
     * fld_name, after the rows stateList already holds, so the placeholder stays at index 0. In
     * update mode it then selects the row matching fld_outlet_state, which fires the state
     * listener and loads that state's districts. A body that is not a JSON array is only logged; a
     * network error shows a toast.
     */
    private void getState() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so a bad body never leaves it on
                        // screen.
                        progressDialog.dismiss();
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String fld_state_id = jsonObject.getString("fld_state_id");
                                    String fld_name = jsonObject.getString("fld_name");

                                    stateList.add(new ModelSpinnerState(fld_state_id, fld_name));
                                    // The adapter is rebuilt and reattached for each row, so after
                                    // the loop the spinner shows the full list with the dropdown
                                    // layout set.
                                    arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);
                                    arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinner_state_name.setAdapter(arrayadapter_state);
                                }

                                if (is_update.equals("yes")) {
                                    for (int m = 0; m < stateList.size(); m++) {
                                        String id_value = stateList.get(m).getState_id();
                                        if (fld_outlet_state.equals(id_value)) {
                                            if (spinner_state_name.getAdapter().getCount() > m)
                                                spinner_state_name.setSelection(m);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(),
                                "Internal server error...!" + "\n" + "Please try later",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };

        // 25-second first timeout and one retry. With a multiplier of 1.0, Volley grows the
        // timeout by its own size, so the retry waits up to 50 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, 1, 1.0f));
        // Each call creates its own request queue for this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Posts user_id and the chosen state id to get_district_taluka behind a dialog that cannot be
     * cancelled, then hands the body to ParseJSON_District_taluka. A network error shows Volley's
     * error text in a toast.
     */
    private void get_district_taluka(final String str_state) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading");
        pDialog.setCancelable(false);
        pDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "get_district_taluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();

                        ParseJSON_District_taluka(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, 1, 1.0f));        // Initialise The Queue
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Rebuilds districtList from a JSON array of districts, each with fld_dist_id, fld_dist_name
     * and a nested taluka array of fld_taluka_id and fld_name. For example, one district "5" with
     * one taluka "12" gives districtList [placeholder "0", "5"], and district "5" carries the
     * talukas [placeholder "0", "12"]. An empty array leaves districtList as it was. Any parse
     * failure is caught and logged, and the rows added before it are kept.
     */
    private void ParseJSON_District_taluka(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<ModelSpinnerTaluka> talukaLists = new ArrayList<>();
                talukaLists.add(new ModelSpinnerTaluka("0", "Select Taluka"));
                districtList.add(new ModelSpinnerDistrict("0", "Select District", talukaLists));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonArray_taluka = jsonObject.getJSONArray("taluka");

                    // Every district gets its own taluka list headed by the placeholder, so the
                    // district listener can copy it straight into talukaList.
                    talukaLists = new ArrayList<ModelSpinnerTaluka>();
                    talukaLists.add(new ModelSpinnerTaluka("0", "Select Taluka"));
                    for (int j = 0; j < jsonArray_taluka.length(); j++) {
                        talukaLists.add(new ModelSpinnerTaluka(jsonArray_taluka.getJSONObject(j).getString("fld_taluka_id"),
                                jsonArray_taluka.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new ModelSpinnerDistrict(jsonObject.getString("fld_dist_id"),
                            jsonObject.getString("fld_dist_name"), talukaLists));
                }
            }
            // The notify and reattach run even for an empty array. In update mode the stored
            // district is then selected, which drives the taluka step.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);
            if (is_update.equals("yes")) {
                for (int m = 0; m < districtList.size(); m++) {
                    String id_value = districtList.get(m).getDistrict_id();
                    if (fld_outlet_district.equals(id_value)) {
                        if (spinner_dist_name.getAdapter().getCount() > m)
                            spinner_dist_name.setSelection(m, false);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disables the button and sets isProcessing, so later taps return early at the click guard;
     * both are freed when the request ends or no fix is found. The request sends the latitude and
     * longitude fields as refreshed by getLocation() here, or the two parameters when that finds
     * no fix. When either is still exactly 0.0, no request is made and an alert is shown instead.
     */
    private void submit_new_outlet_details(final double latitude, final double longitude) {
        // The button and the flag are set first, so a second tap during getLocation or the request
        // is ignored.
        btn_submit.setEnabled(false);
        isProcessing = true;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();

        // GET LAT LONG.

        getLocation();
        // The fields from getLocation win; only when either is 0.0 are both replaced by the
        // parameters. For example, fields 0.0/0.0 with parameters 18.5/73.8 send 18.5/73.8. Fields
        // 18.5/0.0 are replaced too, even by parameters 0.0/0.0, which then stop the request.
        if (this.latitude == 0.0 || this.longitude == 0.0) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
        if (this.latitude != 0.0 && this.longitude != 0.0) {


            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    ClassGlobal.Base_Url + "pin_location",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The button and the flag are freed before parsing, so a malformed
                            // body still allows another tap.
                            dialog.dismiss();
                            btn_submit.setEnabled(true);
                            isProcessing = false;
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");

                                // Only "success" closes the form by popping the back stack. The
                                // two duplicate statuses each show a toast, and any other status
                                // is ignored, leaving the form open.
                                if (status.equals("success")) {

                                    Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();

                                    getActivity().getFragmentManager().popBackStack();
                                    // Hiding the keyboard is wrapped because the activity may have
                                    // no focused view, in which case getCurrentFocus() returns
                                    // null.
                                    try {
                                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                                getActivity().getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (status.equals("already_exists_dealer")) {
                                    Toast.makeText(getActivity(), "Dealer already exits.....!", Toast.LENGTH_LONG).show();
                                } else if (status.equals("already_exists_mobile_imei")) {
                                    Toast.makeText(getActivity(), "Please contact admin.....!", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            btn_submit.setEnabled(true);
                            isProcessing = false;
                            Toast.makeText(getActivity(),
                                    "Internal server error...!" + "\n" + "Please try later",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
            ) {
                // Parameters are built when Volley sends the request, from the snapshots taken at
                // the tap and from the coordinate fields as they stand then. city, mobile_info and
                // mobile_imei are always sent empty.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", user_id);
                    params.put("outlet_name", str_outlet_name);
                    params.put("contact_person", str_contact_person);
                    params.put("fertilizer_licence", str_fertilizer_licence);
                    params.put("mobile_no", str_mobile_no);
                    params.put("mobile_no2", str_mobile_no2);
                    params.put("email_id", str_email);
                    params.put("pesticides_licence", str_pesticides_licence);
                    params.put("seed_licence", str_seed_licence);
                    params.put("gst_no", str_gstno);
                    params.put("address", str_address);
                    params.put("state", str_state);
                    params.put("district", str_district);
                    params.put("taluka", str_taluka);
                    params.put("remark", str_remark);
                    params.put("city", "");
                    params.put("latitude", String.valueOf(FragmentOutletDetails.this.latitude));
                    params.put("longitude", String.valueOf(FragmentOutletDetails.this.longitude));
                    params.put("mobile_info", "");
                    params.put("mobile_imei", "");
                    // ClassGlobal computes geoAddress from the same coordinates that are sent in
                    // latitude and longitude.
                    params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(),
                            FragmentOutletDetails.this.latitude, FragmentOutletDetails.this.longitude));

                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, 1, 1.0f));        // Initialise The Queue
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        }else{
            // The no-fix branch frees the button and the flag itself, since no callback will run,
            // and the alert's Ok button only closes the alert.
            dialog.dismiss();
            btn_submit.setEnabled(true);
            isProcessing = false;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Unable to get Current Location.!");
            alertDialog.setMessage("Please check your GPS connection, Internet connection or Location Permissions." +
                    " \nAllow all permissions then restart application and Try Again..!");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            alertDialog.show();

        }
    }

    /**
     * Posts the edited record with its fld_outlet_id to update_pin_location. Unlike the new-record
     * path it does not refresh the location, so latitude and longitude are whatever getLocation()
     * last left in the fields, and 0.0 is sent as is.
     */
    private void update_outlet_details() {
        btn_submit.setEnabled(false);
        isProcessing = true;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "update_pin_location",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        btn_submit.setEnabled(true);
                        isProcessing = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            // Only "success" closes the form. "error" shows a toast, and any other
                            // status is silent.
                            if (status.equals("success")) {
                                Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                                getActivity().getFragmentManager().popBackStack();
                            } else if (status.equals("error")) {
                                Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        btn_submit.setEnabled(true);
                        isProcessing = false;
                        Toast.makeText(getActivity(),
                                "Internal server error...!" + "\n" + "Please try later",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            // Sends the same fields as a new record plus outlet_id, without mobile_info or
            // mobile_imei.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("outlet_id", fld_outlet_id);
                params.put("user_id", user_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("fertilizer_licence", str_fertilizer_licence);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("pesticides_licence", str_pesticides_licence);
                params.put("seed_licence", str_seed_licence);
                params.put("gst_no", str_gstno);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark", str_remark);
                params.put("city", "");
                params.put("latitude", String.valueOf(FragmentOutletDetails.this.latitude));
                params.put("longitude", String.valueOf(FragmentOutletDetails.this.longitude));
                params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(),
                        FragmentOutletDetails.this.latitude, FragmentOutletDetails.this.longitude));


                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25 * 1000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    // GET LAT LONG
    public void getLocation() {

        // Tries the shared GetLocationUsingGoogleApi on ActHome, then the shared GPSTracker, then
        // both again, then the coordinates saved under currentLatitude and currentLongitude. A
        // provider that is missing or cannot give a location is replaced by a new instance, so the
        // second round may read one created in the first. When no source answers, the fields keep
        // their previous values, so an earlier fix survives a later call.
        if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() &&
                ActHome.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        // IF USERS LOCATION IS NULL, USE GPS TRACKER
        if (latitude == 0.0 || longitude == 0.0) {
            if (ActHome.gpsTracker != null && ActHome.gpsTracker.canGetLocation) {
                latitude = ActHome.gpsTracker.getLatitude();
                longitude = ActHome.gpsTracker.getLongitude();
            } else
                ActHome.gpsTracker = new GPSTracker(getActivity());
        }

        if (latitude == 0.0 || longitude == 0.0) {
            //IF GPS_TRACKER LOCATION NULL, THEN GET HERE
            if (ActHome.getLocationUsingGoogleApi != null && ActHome.getLocationUsingGoogleApi.canGetLocation() &&
                    ActHome.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }


            if (latitude == 0.0 || longitude == 0.0) {
                if (ActHome.gpsTracker != null && ActHome.gpsTracker.canGetLocation) {
                    latitude = ActHome.gpsTracker.getLatitude();
                    longitude = ActHome.gpsTracker.getLongitude();
                } else
                    ActHome.gpsTracker = new GPSTracker(getActivity());
            }

        }

        // Last resort: the saved strings default to "0", and a blank string gives 0, so this step
        // can still leave 0.0.
        if (latitude == 0.0 || longitude == 0.0) {
            SharedPreferences preferences = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
            String currentLatitude = preferences.getString("currentLatitude", "0");
            String currentLongitude = preferences.getString("currentLongitude", "0");
            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0;

        }

    }

    /**
     * Passes the activity to ClassGlobal's resume hook before the platform's own resume handling.
     */
    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    /**
     * Calls ClassGlobal's pause hook before the platform's own pause handling.
     */
    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }

    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Names the geocoder reported for the last fix; stateByGps is matched by getStatePosition.
     */
    private String stateByGps;
    private String distByGps;

    /**
     * Compares trimmed state names case-insensitively from index 1, skipping the placeholder. 0
     * means no match, which callers treat as "leave the selection alone". For example, a row named
     * "Goa " matches "GOA".
     */
    private int getStatePosition(String stateName) {
        if (stateName == null) return 0;
        for (int i = 1; i < stateList.size(); i++) {
            if (stateList.get(i).getState_name().trim().equalsIgnoreCase(stateName))
                return i;
        }
        return 0;
    }
}
