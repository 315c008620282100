/*
 * Runs a farmer registration form. It loads states, districts with their talukas, person
 * categories, and the crop, irrigation and product options from the server with Volley. The user
 * fills in farmer details and a grid of crop rows, and the form is posted with the current
 * coordinates to add_farmer_details. Spinner listeners chain the lookups: picking a state fetches
 * its districts, and picking a district fills the taluka spinner from data already held. The inner
 * MaterialCropAdapter writes every row's choices and typed text back into arrListCropMaterial,
 * which the submit button checks and serializes with Gson. The spinner lists are fields that their
 * adapters wrap directly, so the lists are cleared and refilled in place and the adapters are then
 * notified or set again.
 */
package com.calvedex.making.fragment;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.activity.ActHome;
import com.calvedex.model.CropDetails;
import com.calvedex.model.IrrigationDetails;
import com.calvedex.model.ModelCropDetails;
import com.calvedex.model.ModelSpinnerDistrict;
import com.calvedex.model.ModelSpinnerState;
import com.calvedex.model.ModelSpinnerTaluka;
import com.calvedex.model.PersonCategory;
import com.calvedex.model.ProductDetails;
import com.calvedex.utils.ClassConnectionDetector;
import com.calvedex.utils.GPSTracker;
import com.calvedex.utils.GetLocationUsingGoogleApi;
import com.calvedex.utils.MyLocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A framework Fragment from android.app, so it sits on the activity's getFragmentManager() back
 * stack, which a successful submit pops to leave the form.
 */
public class FragmentFarmerRegistration extends Fragment {
    public FragmentFarmerRegistration() {
    }
    View rootview;
    FrameLayout xml_farmer_registration;
    Spinner spinner_state_name, spinner_dist_name, spinner_taluka_name;
    EditText et_farmer_name, et_address, et_mobile_no, et_mobile_no2, et_village, et_email;
    /**
     * Adapters for the district, taluka and state spinners. Each one wraps its list field
     * directly, so adding to or clearing districtList, talukaList or stateList changes what the
     * spinner shows. The change appears once the adapter the spinner holds is notified, or once
     * the spinner is given the adapter again.
     */
    private ArrayAdapter<ModelSpinnerDistrict> arrayadapter_district;

    private ArrayAdapter<ModelSpinnerTaluka> arrayadapter_taluka;

    private ArrayAdapter<ModelSpinnerState> arrayadapter_state;

    /**
     * JSON array of the crop rows. It is built with Gson from arrListCropMaterial just before
     * submit_farmer_details() runs and is posted under the same name.
     */
    String   jsonStringGridData;
    Button btn_submit;
    ClassConnectionDetector cd;
    ArrayAdapter<CropDetails> arrayAdapterCropDetails ;
    ArrayAdapter<IrrigationDetails> arrayAdapterIrrigationDetails;
    ArrayAdapter<ProductDetails> arrayAdapterProductDetails;

    /**
     * Model rows behind the crop grid. The same list object is handed to MaterialCropAdapter, so
     * the rows the adapter adds, removes or edits are the rows that the submit check, the acre sum
     * and the Gson serialization read. init() seeds it with one blank row.
     */
    ArrayList<ModelCropDetails> arrListCropMaterial = new ArrayList<ModelCropDetails>();

    /**
     * Option lists for the per-row crop, irrigation and product spinners. Each list begins with a
     * placeholder whose id is "0", and the row checks treat "0" as nothing chosen.
     */
    ArrayList<CropDetails> arrayListCropDetails = new ArrayList<>();
    ArrayList<IrrigationDetails> arrayListIrrigationDetails = new ArrayList<>();
    ArrayList<ProductDetails> arrayListproductDetails = new ArrayList<>();
    RecyclerView rvFarmerCropGrid;
    int product_flag = 0;
    /**
     * Districts for the chosen state, led by a "0" placeholder. Each district carries its own
     * taluka list, so choosing a district fills the taluka spinner without another request.
     */
    private ArrayList<ModelSpinnerDistrict> districtList = new ArrayList<>();

    private ArrayList<ModelSpinnerTaluka> talukaList = new ArrayList<>();

    private ArrayList<ModelSpinnerState> stateList = new ArrayList<>();

    MaterialCropAdapter mAdapter;
    /**
     * Form values copied from the widgets when submit is tapped, plus the state, district and
     * taluka ids kept by the spinner listeners. The three ids start empty and stay empty until a
     * listener sets them.
     */
    String  str_farmer_name,str_village,str_address,str_mobile_no,str_mobile_no2, str_email, str_district="", str_taluka="", str_state="";
    /**
     * user_id starts as "0", but init() replaces it with the stored value, which is empty when
     * nothing is stored. str_spicial_personcate holds the id of the selected person category.
     */
    String  user_name,user_id="0",str_spicial_personcate="";
    Spinner spinner_spicial_person_cate;
    /**
     * Set to true when submit_farmer_details() starts. It goes back to false when the request ends
     * either way, or when the no-location alert is shown.
     */
    private boolean isProcessing = false;
    /**
     * Stays false unless it is set from outside this class. While it is false, onViewCreated()
     * starts the location helper.
     */
    boolean isUpdate;
    /**
     * When true, the next location update submits the form with that fix instead of prefilling the
     * address fields, and the flag is then cleared.
     */
    boolean callSubmitFunction = false;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    ArrayList<PersonCategory> categoryArrayList = new ArrayList<>();
    private ArrayAdapter<PersonCategory> categoryArrayAdapter;
    /**
     * Last fix delivered by the location listener. The submit button passes its coordinates, or
     * 0.0 for both when no fix has arrived yet.
     */
    private Location mLocation;
    private MyLocationHelper locationHelper;
    private LinearLayout llLocationProgress;
    /**
     * State and district names from the reverse-geocoded address. The state name is matched
     * against stateList to preselect the state spinner.
     */
    private String stateByGps;
    private String distByGps;
    /**
     * Sum of the acre texts. It is recomputed from 0 in submit_farmer_details() and posted as
     * fld_total_acre.
     */
    float totalAcre = 0;
    /**
     * Coordinates filled by getLocation() and posted with the form. In both getLocation() and
     * submit_farmer_details(), a value of 0.0 in either one counts as no fix.
     */
    double latitude, longitude;

    /**
     * Receives MyLocationHelper callbacks. The start and failure callbacks only show or hide the
     * progress row. An update either submits the form, when callSubmitFunction is set, or prefills
     * the state spinner, village and address from the geocoded fix.
     */
    private final MyLocationHelper.LocationUpdateListener locationUpdateListener = new MyLocationHelper.LocationUpdateListener() {
        @Override
        public void onStartLoc() {
            Log.i(TAG, "onStartLoc: ");
            llLocationProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdateLoc(Location location) {
            // The fix is stored before geocoding, so the submit button can use its coordinates
            // even when no address is found for it.
            llLocationProgress.setVisibility(View.GONE);
            mLocation = location;
            Address address = ClassGlobal.getAddress(getActivity(), location);
            // With no address, nothing is prefilled. A pending submit also stays pending, because
            // callSubmitFunction is only checked after this return.
            if (address == null) return;
            String geoAddress = ClassGlobal.getStringAddress(address);
            Log.i(TAG, "Address: "+geoAddress);
            if (callSubmitFunction){
                submit_farmer_details(location.getLatitude(),location.getLongitude());
                callSubmitFunction = false;
            }else{
                stateByGps = address.getAdminArea();
                distByGps = address.getSubAdminArea();
                // Once init() has run, stateList holds at least the placeholder.
                // getStatePosition() returns 0 when the states haven't loaded yet or the name
                // isn't found, so the spinner is only moved onto a real state. Moving it fires the
                // state listener, which fetches that state's districts.
                if (!stateList.isEmpty()){
                    int statePosition = getStatePosition(stateByGps);
                    if (statePosition > 0)
                        spinner_state_name.setSelection(statePosition);
                }
                // In this branch, village and address are overwritten on every update, including
                // any text the user has already typed.
                et_village.setText(address.getLocality());
                et_address.setText(geoAddress);
            }
        }

        @Override
        public void onFailureLoc(Exception e) {
            // A failed fix leaves the form unchanged. Submitting still runs getLocation() for the
            // coordinates it posts.
            llLocationProgress.setVisibility(View.GONE);
            Log.i(TAG, "onCompleteLoc: ");

        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getLocation() runs before init() to read or start the shared location sources, so a fix
        // may already be in latitude and longitude by the time the user submits.
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);
        getLocation();
        init();
        return rootview;
    }
    /**
     * Wires up the whole form. It shows the app bar, reads the saved user, and builds the spinner
     * adapters over lists seeded with placeholders. It then starts the three server lookups when
     * online, attaches the crop grid adapter, and installs the spinner and button listeners. Every
     * spinner list gets its placeholder before the listeners are installed, so the casts of
     * getSelectedItem() in those listeners have an entry to read.
     */
    private void init() {
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        // Reads the signed-in user's id and name from the app's private preferences. A missing key
        // yields an empty string, which is then sent as user_id.
        SharedPreferences  pref = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
        user_id = pref.getString("user_id","");
        user_name = pref.getString("user_name","");
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("FARMER");
        xml_farmer_registration = rootview.findViewById(R.id.xml_farmer_registration);

        rvFarmerCropGrid=rootview.findViewById(R.id.rvfarmercrop);
        cd = new ClassConnectionDetector(getActivity());
        // The state, district and taluka adapters built here are replaced below before any spinner
        // is given them; the category adapter is the one its spinner keeps. Adding through an
        // ArrayAdapter built on a list appends to that list, so each option list gets its "0"
        // placeholder here.
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        categoryArrayAdapter = new ArrayAdapter<PersonCategory>(getActivity(),R.layout.spinner_work_type,categoryArrayList);
        categoryArrayList.add(new PersonCategory("0","Select Person Category"));
        arrayAdapterProductDetails = new ArrayAdapter<ProductDetails>(getActivity(),R.layout.spinner_dropdown,arrayListproductDetails);
        arrayAdapterProductDetails.add(new ProductDetails("0","Select Product"));
        arrayAdapterCropDetails = new ArrayAdapter<CropDetails>(getActivity(),R.layout.spinner_dropdown,arrayListCropDetails);
        arrayAdapterCropDetails.add(new CropDetails("0","Select Crop"));
        arrayAdapterIrrigationDetails = new ArrayAdapter<IrrigationDetails>(getActivity(), R.layout.spinner_dropdown,arrayListIrrigationDetails);
        arrayAdapterIrrigationDetails.add(new IrrigationDetails("0","Select Irrigation Type"));
        // Seeds the grid with one blank row, so the form opens with a single empty crop row to
        // fill in.
        arrListCropMaterial.add(new ModelCropDetails("0","","0",0,0,"","0",0,""));
        et_farmer_name = rootview.findViewById(R.id.et_farmer_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_village = rootview.findViewById(R.id.et_village);
        et_email = rootview.findViewById(R.id.et_email);
        spinner_spicial_person_cate = rootview.findViewById(R.id.spinner_spicial_person_cate);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        btn_submit = rootview.findViewById(R.id.btn_submit);
        llLocationProgress = rootview.findViewById(R.id.llLocationProgress);
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(),R.layout.spinner_dropdown,districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(),R.layout.spinner_dropdown,stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
        // The placeholder district holds its own one-entry taluka list. The district listener
        // copies it into talukaList whenever the placeholder district is selected.
        ArrayList<ModelSpinnerTaluka> defaultTalukaList = new ArrayList<>();
        defaultTalukaList.add(new ModelSpinnerTaluka("0","Select Taluka"));
        // stateList and districtList are cleared before their placeholders go in, so a re-created
        // view starts from the placeholders alone.
        districtList.clear();
        districtList.add(new ModelSpinnerDistrict("0","Select District",defaultTalukaList));
        stateList.clear();
        stateList.add(new ModelSpinnerState("0","Select State"));
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(),R.layout.spinner_dropdown,talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);
        // The spinners get the adapters built just above. The listeners further down later give
        // them the adapter fields again.
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);
        spinner_spicial_person_cate.setAdapter(categoryArrayAdapter);
        // The three lookups run only when the detector reports a connection. Offline, every
        // spinner keeps just its placeholder, so the form cannot pass the state check.
        if (cd.isConnectingToInternet()){
            getCropAndIrigationDetails();
            getPersonCategory();
            getState();
        }
        // These replace the adapter fields with new adapters over the same lists, while the
        // spinners keep the adapters set above. That is why the district and state code calls
        // setAdapter after changing a list: notifying only the field's adapter wouldn't reach a
        // spinner that still holds an earlier one.
        arrayadapter_district = new ArrayAdapter<ModelSpinnerDistrict>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<ModelSpinnerTaluka>(getActivity(),R.layout.spinner_dropdown,talukaList);
        arrayadapter_state = new ArrayAdapter<ModelSpinnerState>(getActivity(), R.layout.spinner_dropdown, stateList);

        // Binds the grid to the single blank row now. When the crop, irrigation and product
        // options arrive, getCropAndIrigationDetails() builds a fresh adapter over the same rows.
        mAdapter = new MaterialCropAdapter(arrListCropMaterial);
        rvFarmerCropGrid.setHasFixedSize(true);
        LinearLayoutManager layoutManager=    new LinearLayoutManager(getActivity());
        rvFarmerCropGrid.setLayoutManager(layoutManager);
        rvFarmerCropGrid.setItemAnimator(new DefaultItemAnimator());
        rvFarmerCropGrid.setAdapter(mAdapter);

        spinner_spicial_person_cate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection after layout, so the placeholder's
                // id is stored before the user picks anything.
                PersonCategory spnPersonCat = (PersonCategory) spinner_spicial_person_cate.getSelectedItem();
                str_spicial_personcate = spnPersonCat.getFld_category_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set by submit_farmer_details(), so taps are ignored while a submit runs.
                if (isProcessing) {
                    return;
                }
                // Values are read again from the widgets on every tap and trimmed, so a field
                // holding only spaces counts as empty.
                str_farmer_name = et_farmer_name.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_village = et_village.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                // The ids default to "0", the placeholder id, so a spinner with no selected item
                // fails its check the same way as one left on its placeholder.
                String state_id= "0",district_id= "0",taluka_id= "0";
                ModelSpinnerState state_data = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (state_data != null){
                    state_id=state_data.getState_id();
                }
                ModelSpinnerDistrict dist_data = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
                if (dist_data != null){
                    district_id=dist_data.getDistrict_id();
                }
							    ModelSpinnerTaluka taluka_data = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
                if (taluka_data != null){
                    taluka_id=taluka_data.getTaluka_id();
                }
                // Checks run in form order and only the first failure is reported, with focus
                // moved to the failing text field where there is one. Mobile numbers are checked
                // only by length: "98765" fails. The alternate number may be empty; otherwise it
                // too needs at least 10 characters.
                if (str_farmer_name.length() == 0) {
                    Toast.makeText(getActivity(),
                            "Please Enter Farmer Name", Toast.LENGTH_LONG)
                            .show();
                    et_farmer_name.requestFocus();
                }
                else if (str_address.length() == 0) {
                    Toast.makeText(getActivity(),
                            "Please Enter Address", Toast.LENGTH_LONG)
                            .show();
                    et_address.requestFocus();
                }
                else if (str_mobile_no.length() < 10) {
                    Toast.makeText(getActivity(),
                            "Please Enter Valid Mobile No.", Toast.LENGTH_LONG)
                            .show();
                    et_mobile_no.requestFocus();
                }
                else if (str_mobile_no2.length() > 0 &&str_mobile_no2.length() < 10) {
                    Toast.makeText(getActivity(),
                            "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_LONG)
                            .show();
                    et_mobile_no2.requestFocus();
                }
                else if (str_email.length() > 0 && !str_email.matches(regEx)) {
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_LONG).show();
                    et_email.requestFocus();
                }
                else if (state_id!= null && state_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_LONG).show();
                }
                else if (district_id!= null &&  district_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_LONG).show();
                }
                else if (taluka_id!= null && taluka_id.equals("0")) {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_LONG).show();
                }
                else if (str_village.length() == 0) {
                    et_village.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Village Name", Toast.LENGTH_LONG).show();


                } else if (str_spicial_personcate.length() == 0) {
                    Toast.makeText(getActivity(), "Please Select Person Category", Toast.LENGTH_LONG).show();

                } else {
                    // Checks the crop grid. A single row must have its crop, acre, irrigation,
                    // product-used text and product all filled in. With several rows, each row
                    // except the last must be complete, and the last row passes either when
                    // complete or when its crop is still "0". For example, [complete, complete, no
                    // crop] passes, while [complete, crop chosen with acre empty] fails.
                    boolean proceedFarmerOnBoarding = false;
                    if (arrListCropMaterial.size()  == 1){
                        if (!arrListCropMaterial.get(0).getFld_crop_id().equals("0") && !arrListCropMaterial.get(0).getFld_acre().equals("") && !arrListCropMaterial.get(0).getFld_id().equals("0") && !arrListCropMaterial.get(0).getFld_product_used().equals("") && !arrListCropMaterial.get(0).getFld_product_id().equals("0"))
                        {
                            proceedFarmerOnBoarding = true;
                        }
                    }else{
                        // The loop stops at the first failing row, so the flag ends holding the
                        // result of that row, or of the last row when none failed earlier.
                        for (int j=0; j<arrListCropMaterial.size();j++){
                            if (j == arrListCropMaterial.size()-1){
                                // The trailing row may be left without a crop
                                if (!arrListCropMaterial.get(j).getFld_crop_id().equals("0") && (arrListCropMaterial.get(j).getFld_acre().equals("") || arrListCropMaterial.get(j).getFld_id().equals("0") || arrListCropMaterial.get(j).getFld_product_used().equals("") || arrListCropMaterial.get(j).getFld_product_id().equals("0"))) {
                                    proceedFarmerOnBoarding = false;
                                }else{
                                    proceedFarmerOnBoarding = true;
                                }
                                if (!proceedFarmerOnBoarding){
                                    break;
                                }
                            }else{
                                if (arrListCropMaterial.get(j).getFld_crop_id().equals("0") || arrListCropMaterial.get(j).getFld_acre().equals("") || arrListCropMaterial.get(j).getFld_id().equals("0") || arrListCropMaterial.get(j).getFld_product_used().equals("") || arrListCropMaterial.get(j).getFld_product_id().equals("0")) {
                                    proceedFarmerOnBoarding = false;
                                }else{
                                    proceedFarmerOnBoarding = true;
                                }
                                if (!proceedFarmerOnBoarding){
                                    break;
                                }
                            }
                        }
                    }
                    // If the device is offline after every check has passed, nothing happens: no
                    // request is sent and no message is shown.
                    if (proceedFarmerOnBoarding){
                        if (cd.isConnectingToInternet()){
                            // Serializes the whole row list with Gson, including a trailing row
                            // left without a crop, into the string the request posts.
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            JsonArray myCustomArray = gson.toJsonTree(arrListCropMaterial).getAsJsonArray();
                            jsonStringGridData = myCustomArray.toString();

                            // Passes the listener's last fix, or 0.0 for both when none has
                            // arrived.
                            submit_farmer_details(mLocation != null ? mLocation.getLatitude() : 0.0,
                                    mLocation != null ? mLocation.getLongitude() : 0.0);

                        }
                    }else {
                        Toast.makeText(getActivity(), "Please Select Valid Crop Details.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Copies the chosen district's taluka list into talukaList and gives the taluka spinner
        // the adapter again. The taluka spinner then shows that district's talukas from the first
        // entry, which is the "0" placeholder.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ModelSpinnerDistrict dist = (ModelSpinnerDistrict) spinner_dist_name.getSelectedItem();
            // str_district becomes "0" when the placeholder district is chosen. The submit check
            // catches that case from the spinner's own selection.
            str_district = dist.getDistrict_id();
            talukaList.clear();
            talukaList.addAll(dist.getTalukaList());
            arrayadapter_taluka.notifyDataSetChanged();
            spinner_taluka_name.setAdapter(arrayadapter_taluka);
        }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ModelSpinnerTaluka taluka = (ModelSpinnerTaluka) spinner_taluka_name.getSelectedItem();
            // Keeps the id that is posted as taluka; it is "0" for the placeholder.
            str_taluka = taluka.getTaluka_id();
        }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Choosing a real state fetches its districts from the server. Choosing the placeholder
        // resets district and taluka to their placeholders without a request.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModelSpinnerState selectedState = (ModelSpinnerState) spinner_state_name.getSelectedItem();
                if (!selectedState.getState_id().equals("0")) {
                    str_state = selectedState.getState_id();
                    // str_state is only updated for a real state, so going back to the placeholder
                    // leaves the previous id here. The submit check blocks that case through the
                    // spinner's selection instead.
                    get_district_taluka(str_state);
                }else{
                    districtList.clear();
                    talukaList.clear();
                    // The placeholder district gets a one-entry taluka list of its own, and the
                    // talukaList field shows the same entry, so the taluka spinner is never left
                    // over an empty list.
                    ArrayList<ModelSpinnerTaluka> defaultTalukaList = new ArrayList<>();
                    defaultTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka"));
                    talukaList.addAll(defaultTalukaList);
                    districtList.clear();
                    districtList.add(new ModelSpinnerDistrict("0", "Select District", defaultTalukaList));
                    // Giving the spinner the adapter again shows the reset list and puts the
                    // district spinner back on its placeholder.
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    /**
     * Creates the location helper once the view exists. Its listener touches llLocationProgress,
     * the state spinner and the address fields, which init() has already looked up by this point.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (!isUpdate){
            locationHelper = new MyLocationHelper(getActivity(), locationUpdateListener);
        }
    }
    /**
     * Posts user_id to get_state and appends each returned state after the placeholder. A modal
     * dialog that can't be cancelled covers the screen until the reply or the error arrives.
     */
    private void getState() {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONArray jsonArray=new JSONArray(response);
                            // An empty array leaves only the placeholder. The adapter is rebuilt
                            // and set on every pass of the loop, and the last pass leaves the
                            // spinner showing the full list.
                            if(jsonArray.length()>0){
                                for (int i = 0;i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    stateList.add(new ModelSpinnerState(jsonObject.getString("fld_state_id"), jsonObject.getString("fld_name")));
                                    arrayadapter_state=new ArrayAdapter<ModelSpinnerState>(getActivity(),R.layout.spinner_dropdown,stateList);
                                    arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinner_state_name.setAdapter(arrayadapter_state);
                                }
                            }
                        } catch (JSONException e) {
                            // A reply that isn't a JSON array, or an element missing a key, ends
                            // the loop here. States added before that point stay in the list.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), "Internal server error...!\nPlease try later",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("user_id",user_id);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
        // Each call creates its own RequestQueue. The retry policy set above gives each attempt a
        // 25 second timeout and allows one retry; with a backoff multiplier of 1, the retry gets
        // the same timeout.
        Volley.newRequestQueue(getActivity()).add(MyStringRequest);
    }
    /**
     * Fetches the person categories, posting no form fields. They are appended after the
     * placeholder added in init(), and the spinner is given its adapter again as each one is
     * added.
     */
    private void getPersonCategory() {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"get_person_category",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            JSONArray jsonArray=new JSONArray(response);
                            if(jsonArray.length()>0){
                                for (int i = 0;i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    categoryArrayList.add(new PersonCategory(jsonObject.getString("fld_category_id"), jsonObject.getString("fld_category_name")));
                                    categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_work_type);
                                    categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinner_spicial_person_cate.setAdapter(categoryArrayAdapter);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves the categories added so far, after the
                            // placeholder.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), "Internal server error...!\nPlease try later",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Add the request to the RequestQueue.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
        Volley.newRequestQueue(getActivity()).add(MyStringRequest);
    }
    /**
     * Fetches the districts and their talukas for one state, posting user_id and state_id, and
     * hands the reply to ParseJSON_District_taluka(). A failure shows Volley's error text in a
     * toast.
     */
    private void get_district_taluka(final String state_id) {

        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog .setTitle(R.string.app_name);
        pDialog .setMessage("Loading");
        pDialog .setCancelable(false);
        pDialog .show();
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST,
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("state_id", state_id);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        Volley.newRequestQueue(getActivity()).add(MyStringRequest);
    }

    /**
     * Expects an array of districts, each with fld_dist_id, fld_dist_name and a taluka array of
     * fld_taluka_id and fld_name. districtList is rebuilt as the placeholder followed by every
     * district, and each district's taluka list gets its own "0" placeholder at the front. For
     * example, two districts with 3 and 1 talukas give 3 district entries, with taluka lists of 4
     * and 2.
     */
    private void ParseJSON_District_taluka(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array keeps whatever districts are already in the list and only refreshes
            // the spinner.
            if (jsonArray.length() > 0) {
                districtList.clear();
                ArrayList<ModelSpinnerTaluka> defaultTalukaList = new ArrayList<>();
                defaultTalukaList.add(new ModelSpinnerTaluka("0", "Select Taluka"));
                districtList.add(new ModelSpinnerDistrict("0", "Select District", defaultTalukaList));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray ja=jsonObject.getJSONArray("taluka");
                    ArrayList<ModelSpinnerTaluka> innr_talukaList = new ArrayList<>();
                    innr_talukaList.add(new ModelSpinnerTaluka("0", "Select Taluka"));
                    for (int j = 0; j < ja.length(); j++) {
                        innr_talukaList.add(new ModelSpinnerTaluka(ja.getJSONObject(j).getString("fld_taluka_id"), ja.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new ModelSpinnerDistrict(jsonObject.getString("fld_dist_id"), jsonObject.getString("fld_dist_name"), innr_talukaList));
                }

            }
            // Giving the spinner the adapter again makes the district spinner show the rebuilt
            // list from its first entry.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

        } catch (Exception e) {
            // Any parse failure skips the refresh. Districts added before the failure remain in
            // the list, but the spinner is not given the adapter again.
            e.printStackTrace();
        }
    }
    /**
     * Sends the registration. It shows a blocking dialog, refreshes latitude and longitude through
     * getLocation(), and checks those fields. Without a fix it re-enables the button and shows an
     * alert instead of posting. Otherwise it sums the acres and posts every form field, the grid
     * JSON, the coordinates and a geocoded address to add_farmer_details.
     */
    private void submit_farmer_details(double gpsLatitude, double gpsLongitude) {
        // Disabled before the request is queued, so repeated taps can't post the form twice. It is
        // enabled again when the request ends or no fix is found, so the form can be sent again.
        btn_submit.setEnabled(false);
        isProcessing = true;
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        // The coordinates checked below and posted later are the fields that getLocation() fills.
        getLocation();
        // Either coordinate at exactly 0.0 counts as no fix.
        if (this.latitude == 0.0 || this.longitude == 0.0) {
            pDialog.dismiss();
            btn_submit.setEnabled(true);
            isProcessing = false;
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage(
                            "Please check your GPS connection, Internet connection or Location Permissions. \n" +
                                    "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                // The OK button only closes the alert; the user taps submit again
                                // once location access works.
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
        }else{
            // Sums the acre text of every row. For example, rows "2.5" and "1" add 3.5. A row that
            // doesn't parse, such as an empty trailing row, ends the sum at that row, and the
            // request is still sent. The sum starts from 0 on every submit.
            totalAcre = 0;
            try {
                for (int i = 0; i < arrListCropMaterial.size(); i++) {
                    totalAcre = totalAcre + Float.parseFloat(arrListCropMaterial.get(i).getFld_acre());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            StringRequest MyStringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"add_farmer_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The dialog, the button and isProcessing are reset before parsing, so
                            // a reply that can't be parsed still lets the user try again.
                            pDialog.dismiss();
                            btn_submit.setEnabled(true);
                            isProcessing = false;
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Only status "success" closes the form. Any other status, and a
                                // reply without "status", shows the upload error.
                                if (obj.getString("status").equals("success")) {
                                    Toast.makeText(getActivity(), ("Record Inserted Successfully.!"), Toast.LENGTH_SHORT).show();
                                    // Pops this fragment off the back stack to return to the
                                    // previous screen, then hides the keyboard.
                                    getActivity().getFragmentManager().popBackStack();
                                    try {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                        // With nothing focused, getCurrentFocus() returns null.
                                        // The resulting exception is caught below, so the form
                                        // still closes.
                                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    Toast.makeText(getActivity(), "Error Uploding Data.....!", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Error Uploding Data.....!", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reached for network failures, error HTTP statuses and a timeout
                            // after the retry, each with the button enabled again.
                            pDialog.dismiss();
                            btn_submit.setEnabled(true);
                            isProcessing = false;
                            Toast.makeText(getActivity(), "Internal server error...!\nPlease try later",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
            ) {

                // Volley calls getParams() when it builds the request body. These are therefore
                // the values held at that moment, and the geocoded address is looked up then.
                @Override
                protected Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("fld_farmer_name",str_farmer_name);
                    params.put("fld_address",str_address);
                    params.put("user_id",user_id);
                    params.put("fld_category_id",str_spicial_personcate);
                    params.put("state",str_state);
                    params.put("district", str_district);
                    params.put("taluka", str_taluka);
                    params.put("fld_mobile_no",str_mobile_no);
                    params.put("fld_mobile_no2",str_mobile_no2);
                    // Sent as the float's text: 3.5 becomes "3.5", and 0 becomes "0.0".
                    params.put("fld_total_acre",String.valueOf(totalAcre));
                    params.put("fld_email_id",str_email);
                    params.put("fld_village",str_village);
                    params.put("jsonStringGridData",jsonStringGridData);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("geoAddress", ClassGlobal.getGeoAddress(getActivity(), latitude,longitude));
                    return params;
                }
            };
            // Add the request to the RequestQueue.
            MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
            Volley.newRequestQueue(getActivity()).add(MyStringRequest);
        }
    }
    /**
     * Shows one editable row per ModelCropDetails in the shared list: crop, irrigation and product
     * spinners, plus acre, product-used and new-crop text fields. Every change is written back
     * into the row object at the bound position, so the list alone carries what submit reads. The
     * last row carries an add button and the other rows a delete button.
     */
    private class MaterialCropAdapter extends RecyclerView.Adapter<MaterialCropAdapter.rootviewHolder> {
        ArrayList<ModelCropDetails> arrListCropMaterial ;
        /**
         * Rebuilds the outer crop, irrigation and product adapters over the current option lists.
         * Every row's spinners share these three adapters, so creating a new adapter instance is
         * how the rows pick up freshly loaded options.
         */
        public MaterialCropAdapter(ArrayList<ModelCropDetails> arrListCropMaterial) {
            this.arrListCropMaterial = arrListCropMaterial;
            arrayAdapterCropDetails = new ArrayAdapter<CropDetails>(getActivity(),R.layout.spinner_work_type, arrayListCropDetails);
            arrayAdapterCropDetails.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            arrayAdapterIrrigationDetails = new ArrayAdapter<IrrigationDetails>(getActivity(), R.layout.spinner_work_type, arrayListIrrigationDetails);
            arrayAdapterProductDetails = new ArrayAdapter<ProductDetails>(getActivity(), R.layout.spinner_dropdown, arrayListproductDetails);
            arrayAdapterIrrigationDetails.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            arrayAdapterProductDetails.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public rootviewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_farmer_details, parent, false);
            return new rootviewHolder(view);
        }

        @Override
        public void onBindViewHolder(rootviewHolder holder, int pos) {
            // Each bind sets the shared adapters, restores the row's saved spinner positions and
            // texts, and attaches listeners that write back into the row at pos.
            try {
                holder.spinner_crop.setAdapter(arrayAdapterCropDetails);
                holder.spinner_irrigation.setAdapter(arrayAdapterIrrigationDetails);
                holder.spinner_product.setAdapter(arrayAdapterProductDetails);
                int selectedCropPosition = arrListCropMaterial.get(pos).getSelectedCropPosition();
                int selectedIrrigationPosition = arrListCropMaterial.get(pos).getSelectedIrrigationPosition();
                int selectedProductPosition = arrListCropMaterial.get(pos).getSelectedProductPosition();
                String fld_acre = arrListCropMaterial.get(pos).getFld_acre();
                String fld_product_used = arrListCropMaterial.get(pos).getFld_product_used();
                String newCrop = arrListCropMaterial.get(pos).getNewCrop();
                // A saved position is restored only when the adapter has more entries than that
                // index. A row saved against a longer list keeps the spinner's default instead.
                // Passing false skips the selection animation.
                if (arrayAdapterCropDetails.getCount() > selectedCropPosition)
                    holder.spinner_crop.setSelection(selectedCropPosition, false);
                if (arrayAdapterIrrigationDetails.getCount() > selectedIrrigationPosition)
                    holder.spinner_irrigation.setSelection(selectedIrrigationPosition, false);
                if (arrayAdapterProductDetails.getCount() > selectedProductPosition)
                    holder.spinner_product.setSelection(selectedProductPosition, false);
                holder.et_acre.setText(fld_acre);
                holder.et_product_used.setText(fld_product_used);
                holder.etNewCrop.setText(newCrop);
                holder.spinner_crop.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        CropDetails cropDetails = (CropDetails) holder.spinner_crop.getSelectedItem();
                        String cropId = "0";
                        if (cropDetails != null){
                            cropId = cropDetails.getFld_crop_id();
                            String fld_crop_name = cropDetails.getFld_crop_name();
                            // Only a crop whose trimmed name is exactly "Other" shows the new-crop
                            // row, whose text goes into the row's newCrop field.
                            if (fld_crop_name != null && fld_crop_name.trim().equals("Other")){
                                holder.trNewCrop.setVisibility(View.VISIBLE);
                            }else{
                                holder.trNewCrop.setVisibility(View.GONE);
                            }
                        }
                        // The id and the position are stored together. The id feeds the submit
                        // check and the JSON, and the position restores the spinner on the next
                        // bind.
                        arrListCropMaterial.get(pos).setFld_crop_id(cropId);
                        arrListCropMaterial.get(pos).setSelectedCropPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                holder.spinner_product.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        ProductDetails productDetails = (ProductDetails) holder.spinner_product.getSelectedItem();
                        String productId = "0";
                        if (productDetails != null){
                            productId = productDetails.getFld_product_id();
                        }
                        arrListCropMaterial.get(pos).setFld_product_id(productId);
                        arrListCropMaterial.get(pos).setSelectedProductPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                holder.spinner_irrigation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        IrrigationDetails irrigationDetails = (IrrigationDetails) holder.spinner_irrigation.getSelectedItem();
                        String irrigationId = "0";
                        if (irrigationDetails != null){
                            irrigationId = irrigationDetails.getFld_id();
                        }
                        arrListCropMaterial.get(pos).setFld_id(irrigationId);
                        arrListCropMaterial.get(pos).setSelectedIrrigationPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Only the last row shows the add button, so rows are appended one at a time after
                // the last one.
                if (pos == getItemCount() - 1) {
                    holder.llDelete.setVisibility(View.GONE);
                    holder.llAdd.setVisibility(View.VISIBLE);
                } else {
                    holder.llDelete.setVisibility(View.VISIBLE);
                    holder.llAdd.setVisibility(View.GONE);
                }

                // Checks this row from its widgets rather than from the model, because the text
                // watchers copy typed text into the model only after a short delay. If the row
                // passes, a blank row is appended and this row swaps its add button for a delete
                // button.
                holder.llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CropDetails cropDetails = (CropDetails) holder.spinner_crop.getSelectedItem();
                        String cropId = "0";
                        if (cropDetails != null){
                            cropId = cropDetails.getFld_crop_id();
                        }
                        IrrigationDetails irrigationDetails = (IrrigationDetails) holder.spinner_irrigation.getSelectedItem();
                        String irrigationId = "0";
                        if (irrigationDetails != null){
                            irrigationId = irrigationDetails.getFld_id();
                        }
                        ProductDetails productDetails = (ProductDetails) holder.spinner_product.getSelectedItem();
                        String productId = "0";
                        if (productDetails != null){
                            productId = productDetails.getFld_product_id();
                        }
                        String et_acre = holder.et_acre.getText().toString().trim();
                        String et_product_used = holder.et_product_used.getText().toString().trim();
                        if (cropId != null && cropId.equals("0")) {
                            Toast.makeText(getActivity(), "Please Select Crop", Toast.LENGTH_SHORT).show();
                        }else if (irrigationId != null && irrigationId.equals("0")) {
                            Toast.makeText(getActivity(), "Please Select Irrigation Type", Toast.LENGTH_SHORT).show();
                        } else if (et_acre.equals("")) {
                            Toast toast= Toast.makeText(getActivity(),
                                    "Please Enter Acre",Toast.LENGTH_SHORT);
                            toast.show();
                        }else if (et_product_used.equals("")) {
                            Toast toast= Toast.makeText(getActivity(),
                                    "Please Enter Current Used Product",Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        else if (productId != null && productId.equals("0")) {
                            Toast.makeText(getActivity(), "Please Select Product", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            arrListCropMaterial.add(new ModelCropDetails("0","","0",0,0,"","",0,""));
                            product_flag = 0;
                            // Only the inserted position is announced, so this row isn't bound
                            // again. That is why its buttons are switched by hand on the next two
                            // lines.
                            notifyItemInserted(pos+1);
                            holder.llAdd.setVisibility(View.GONE);
                            holder.llDelete.setVisibility(View.VISIBLE);
                        }
                    }
                });
                holder.llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the row at the position captured when this holder was last
                        // bound, and animates that removal.
                        arrListCropMaterial.remove(pos);
                        notifyItemRemoved(pos);

                    }
                });
                // Debounces typing. Every edit cancels the pending timer and schedules a new 100
                // ms task, so only the text present 100 ms after the last keystroke reaches the
                // model. A cancelled Timer can't schedule again, hence a new Timer each time. The
                // task runs on that Timer's thread. For example, typing "Rice" quickly writes
                // once, not four times.
                holder.etNewCrop.addTextChangedListener(new TextWatcher() {
                    private final long DELAY = 100; // milliseconds
                    private Timer timer = new Timer();
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        String etNewCrop = holder.etNewCrop.getText().toString().trim();
                                        arrListCropMaterial.get(pos).setNewCrop(etNewCrop);
                                    }
                                },
                                DELAY
                        );
                    }
                });
                // Same 100 ms debounce for the acre text. The submit check and the acre sum read
                // this copy, not the field itself.
                holder.et_acre.addTextChangedListener(new TextWatcher() {
                    private final long DELAY = 100; // milliseconds
                    private Timer timer = new Timer();
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        String et_acre = holder.et_acre.getText().toString().trim();
                                        arrListCropMaterial.get(pos).setFld_acre(et_acre);
                                    }
                                },
                                DELAY
                        );
                    }
                });
                // Same 100 ms debounce for the product-used text, which the submit check reads
                // from the model row.
                holder.et_product_used.addTextChangedListener(new TextWatcher() {
                    private final long DELAY = 100; // milliseconds
                    private Timer timer = new Timer();
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        timer.cancel();
                        timer = new Timer();
                        timer.schedule(
                                new TimerTask() {
                                    @Override
                                    public void run() {
                                        String et_product_used = holder.et_product_used.getText().toString().trim();
                                        arrListCropMaterial.get(pos).setFld_product_used(et_product_used);
                                    }
                                },
                                DELAY
                        );
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the rows in the shared list; a null list gives 0.
            return arrListCropMaterial !=null?arrListCropMaterial.size():0;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so a holder is only reused
            // for the same position. The listeners bound with a fixed pos rely on that.
            return position;
        }

        /**
         * Looks up the row's widgets once for each inflated row.
         */
        public class rootviewHolder extends RecyclerView.ViewHolder {
            Spinner spinner_crop,spinner_irrigation,spinner_product;
            EditText et_acre;
            EditText et_product_used;
            TableRow tb_product;
            TableRow trNewCrop;
            EditText etNewCrop;
            LinearLayout llDelete,llAdd;
            public rootviewHolder(View itemView) {
                super(itemView);
                spinner_crop=itemView.findViewById(R.id.spinner_crop);
                spinner_irrigation=itemView.findViewById(R.id.spinner_irrigation);
                spinner_product=itemView.findViewById(R.id.spinner_product);
                et_acre=itemView.findViewById(R.id.et_acre);
                et_product_used=itemView.findViewById(R.id.et_product_used);
                llDelete = itemView.findViewById(R.id.llDelete);
                llAdd = itemView.findViewById(R.id.llAdd);
                tb_product=itemView.findViewById(R.id.tb_product);
                trNewCrop=itemView.findViewById(R.id.trNewCrop);
                etNewCrop=itemView.findViewById(R.id.etNewCrop);
            }
        }


    }
    /**
     * Loads the crop, irrigation and product options from one reply object. Each list is cleared
     * and refilled starting with its "0" placeholder. A missing key leaves that list empty without
     * stopping the other two.
     */
    private void getCropAndIrigationDetails() {
        final ProgressDialog pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(R.string.app_name);
        pDialog.setMessage("Loading");
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"getCropAndIrigationDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        arrayListCropDetails.clear();
                        try {
                            JSONObject jsonobj = new JSONObject(response);
                            try {
                                JSONArray jsonArray = jsonobj.getJSONArray("cropDetailsData");
                                arrayListCropDetails.add(new CropDetails("0","Select Crop"));
                                for (int k=0; k<jsonArray.length();k++) {
                                    JSONObject cropObject = jsonArray.getJSONObject(k);
                                    arrayListCropDetails.add(new CropDetails(cropObject.getString("fld_crop_id"),cropObject.getString("fld_crop_name")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            arrayListIrrigationDetails.clear();
                            try {
                                JSONArray jsonArray = jsonobj.getJSONArray("irrigationDetailsData");
                                arrayListIrrigationDetails.add(new IrrigationDetails("0","Select Irrigation Type"));
                                for (int j=0; j<jsonArray.length();j++) {
                                    JSONObject irrigationObject = jsonArray.getJSONObject(j);
                                    arrayListIrrigationDetails.add(new IrrigationDetails(irrigationObject.getString("fld_id"),irrigationObject.getString("fld_irrigation_name")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            arrayListproductDetails.clear();
                            try {
                                JSONArray jsonArray = jsonobj.getJSONArray("productDetailsData");
                                arrayListproductDetails.add(new ProductDetails("0","Select Product"));
                                for (int i=0; i<jsonArray.length();i++) {
                                    JSONObject productObject = jsonArray.getJSONObject(i);
                                    arrayListproductDetails.add(new ProductDetails(productObject.getString("fld_product_id"),productObject.getString("fld_product_name")));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A new MaterialCropAdapter makes every row bind again with adapters
                            // over the refreshed lists. If cropDetailsData was missing, the crop
                            // list is empty and the grid keeps its old adapter.
                            if(arrayListCropDetails.size()>0)
                            {
                                mAdapter = new MaterialCropAdapter(arrListCropMaterial);
                                rvFarmerCropGrid.setHasFixedSize(true);
                                LinearLayoutManager layoutManager=    new LinearLayoutManager(getActivity());
                                rvFarmerCropGrid.setLayoutManager(layoutManager);
                                rvFarmerCropGrid.setItemAnimator(new DefaultItemAnimator());
                                rvFarmerCropGrid.setAdapter(mAdapter);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), "Server Error",
                                Toast.LENGTH_LONG).show();
                    }
                }
        ) {

            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Add the request to the RequestQueue.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(25000,1,1.0f));
        Volley.newRequestQueue(getActivity()).add(MyStringRequest);
    }

    /**
     * Fills latitude and longitude from the first source that gives a fix: the shared Google API
     * helper, then the shared GPSTracker, then both once more, and finally the last coordinates
     * saved in preferences. A helper that is missing, can't locate, or has no location is replaced
     * by a new instance, which gives nothing on this pass. Coordinates left in the fields by an
     * earlier call are kept, because each step only runs while a coordinate is 0.0.
     */
    public void getLocation(){

        if (ActHome.getLocationUsingGoogleApi == null || !ActHome.getLocationUsingGoogleApi.canGetLocation() || ActHome.getLocationUsingGoogleApi.getLocation() == null){
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }else{
            latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        }
        if (latitude == 0.0 || longitude == 0.0){
            if (ActHome.gpsTracker == null || !ActHome.gpsTracker.canGetLocation){
                ActHome.gpsTracker = new GPSTracker(getActivity());
            }else{
                latitude = ActHome.gpsTracker.getLatitude();
                longitude = ActHome.gpsTracker.getLongitude();
            }
        }
        // The second round reads any helper that the first round created, in case it has produced
        // a fix by now.
        if (latitude == 0.0 || longitude == 0.0){
            if (ActHome.getLocationUsingGoogleApi == null || !ActHome.getLocationUsingGoogleApi.canGetLocation() || ActHome.getLocationUsingGoogleApi.getLocation() == null){
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }else{
                latitude = ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            }
            if (latitude == 0.0 || longitude == 0.0){
                if (ActHome.gpsTracker == null || !ActHome.gpsTracker.canGetLocation){
                    ActHome.gpsTracker = new GPSTracker(getActivity());
                }else{
                    latitude = ActHome.gpsTracker.getLatitude();
                    longitude = ActHome.gpsTracker.getLongitude();
                }
            }
        }
        if (latitude == 0.0 || longitude == 0.0){
            // The saved coordinates default to "0", and an empty saved string also gives 0, so
            // with no source at all both coordinates stay 0.0.
            SharedPreferences  pref = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
            String currentLatitude = pref.getString("currentLatitude", "0");
            String currentLongitude = pref.getString("currentLongitude", "0");
            latitude = currentLatitude.trim().length()>0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length()>0 ? Double.parseDouble(currentLongitude) : 0;
        }
    }
    /**
     * Searches from index 1 to skip the placeholder, comparing each trimmed state name to the
     * geocoded name while ignoring case. For example, "kerala" matches an entry " Kerala ".
     * Returns 0 for a null name or no match, which callers treat as not found.
     */
    private int getStatePosition(String state) {
        if (state == null) return 0;
        for (int i = 1; i<stateList.size(); i++){
            if (stateList.get(i).getState_name().trim().equalsIgnoreCase(state)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onResume() {
        // The ClassGlobal hook runs before the framework's own resume handling. onPause below
        // likewise calls its hook before super.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
