/*
 * Lets a user read and add remarks for one outlet, which the fragment arguments identify. On
 * creation it loads the outlet's remark list from the server into a RecyclerView and fills a
 * read-only date field. Submitting checks the text, locks the button, refreshes the device
 * location through getLocation and posts the remark with its coordinates. getLocation,
 * submit_remark and onResume share the latitude and longitude fields, where 0.0 stands for no fix.
 * On each resume the fragment measures the distance to the outlet and opens the home screen when
 * the user is more than 300 metres away.
 */
package com.calvedex.making.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.activity.ActHome;
import com.calvedex.utils.ClassConnectionDetector;
import com.calvedex.utils.GPSTracker;
import com.calvedex.utils.GetLocationUsingGoogleApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddRemark extends Fragment {

    private View rootview;
    ClassConnectionDetector cd;
    LinearLayout ll_menu, ll_logo,ll_back;

    private FrameLayout xml_add_remark;

    private ProgressDialog dialog;

    private EditText et_remark;
    private EditText et_date;
    private String str_remark;
    private String user_id,outlet_id;

    private Button btn_submit;
    private String status;

    /**
     * These hold the current device coordinates and only getLocation writes them. A value of
     * exactly 0.0 in either one is treated as no fix throughout this class.
     */
    double latitude=0,longitude=0;
    /**
     * Outlet coordinates taken from the arguments, compared with the device position in onResume.
     */
    Double outletLatitude,outletLongitude;
    /**
     * True while a submission is in flight; submit_remark and its callbacks set and clear it.
     */
    private boolean isProcessing = false;

    RecyclerView rv_remark;
    ArrayList<HashMap<String,Object>> MyArrList_Remark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootview=inflater.inflate(R.layout.xml_add_remark,container,false);
        cd = new ClassConnectionDetector(getActivity());
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);

        ll_logo=getActivity().findViewById(R.id.ll_logo);
        ll_menu=getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        // The arguments carry outlet_id plus the outlet coordinates; a missing latitude or
        // longitude key reads as 0.
        Bundle bundle=this.getArguments();
        if(bundle!=null){
            outlet_id=bundle.getString("outlet_id");
            outletLatitude=bundle.getDouble("latitude",0);
            outletLongitude=bundle.getDouble("longitude",0);

        }
        // Seeds latitude and longitude early. When a provider is missing or has no location, this
        // creates it on ActHome so a later call can read it.
        getLocation();

        SharedPreferences shared = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
        user_id = shared.getString("user_id","");


        xml_add_remark=rootview.findViewById(R.id.xml_add_remark);

        rv_remark=rootview.findViewById(R.id.rv_remark);
        et_remark=rootview.findViewById(R.id.et_remark);
        et_date=rootview.findViewById(R.id.et_date);


        MyArrList_Remark=new ArrayList<HashMap<String, Object>>();

        // The date field shows today in dd-MMM-yyyy form and is disabled, so it is display only.
        // It is not among the submitted parameters.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());
        et_date.setText(formattedDate);
        et_date.setEnabled(false);

        btn_submit=rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Drops taps that arrive while the request from an earlier tap is still running,
                // since only the request callbacks re-enable the button.
                if(isProcessing){
                    return;
                }

                str_remark = et_remark.getText().toString().trim();

                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_LONG).show();
                }else {
                    // Without a connection nothing is sent and no message is shown.
                    if(cd.isConnectingToInternet()){
                        submit_remark();
                    }
                }

            }
        });

        // The list is loaded once per view creation and only when online; offline the RecyclerView
        // stays empty.
        if(cd.isConnectingToInternet()) {
            get_remark_list();
        }

        return  rootview;

    }


    private void get_remark_list(){

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading.. !");
        dialog.show();

        // Posts outlet_id to remark_list. Volley delivers the response to this listener on the
        // main thread, which closes the dialog before parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "remark_list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();

                try {
                    Parse_Remark_List(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();

                        Toast.makeText(getActivity(), "Internal server error...!\nPlease try later", Toast.LENGTH_LONG).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("outlet_id",outlet_id);

                return params;
            }

        };
        // The first attempt times out after 25 seconds and one retry is allowed. Volley grows the
        // timeout by the multiplier of 1, so the retry waits up to 50 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object with a status field and, on success, a data array of remark objects.
     * Each entry is copied into a map of five string fields and appended to MyArrList_Remark. The
     * adapter is attached only when at least one entry arrived. A missing key or malformed body
     * throws into the catch, which shows a connection toast; rows parsed before the failure stay
     * in the list, but no adapter is set.
     */
    private void Parse_Remark_List(String response){

        try {
            JSONObject jsonObject=new JSONObject(response);

            HashMap<String,Object> map;

            status=jsonObject.getString("status");

            if(status.equals("success")){

                JSONArray jsonArray=jsonObject.getJSONArray("data");

                if(jsonArray.length()>0) {

                    for ( int i = 0; i < jsonArray.length(); i++ ) {

                        JSONObject data_obj = jsonArray.getJSONObject(i);
                        map = new HashMap<String, Object>();

                        map.put("fld_adm_name",data_obj.getString("fld_adm_name"));
                        map.put("fld_outlet_name",data_obj.getString("fld_outlet_name"));
                        map.put("fld_date",data_obj.getString("fld_date"));
                        map.put("fld_time",data_obj.getString("fld_time"));
                        map.put("fld_remark",data_obj.getString("fld_remark"));

                        MyArrList_Remark.add(map);
                    }

                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(mLayoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(adapter);
                    adapter.notifyDataSetChanged();



                } else {
                    Toast.makeText(getActivity(), "No records found..!", Toast.LENGTH_SHORT).show();
                }


            }else if(status.equals("no_records")){
                // no_records gets its own toast; any other status shows nothing.
                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e) {
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each remark map to a row showing the author name, the reformatted date above the time,
     * and the remark text. It reads the list it is given directly, so rows follow later changes to
     * that list once notifyDataSetChanged is called.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        ArrayList<HashMap<String, Object>> MyArrList_remark;

        public Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArrList_remark) {
            this.MyArrList_remark = MyArrList_remark;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_remark, parent, false);
            return new MyViewHolder(view);

        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Every map must hold these keys; Parse_Remark_List always puts all five before adding
            // a map.
            String fld_adm_name = MyArrList_remark.get(position).get("fld_adm_name").toString();
            String fld_date = MyArrList_remark.get(position).get("fld_date").toString();
            String fld_time = MyArrList_remark.get(position).get("fld_time").toString();
            String fld_remark = MyArrList_remark.get(position).get("fld_remark").toString();

            // The date stays "-" for the zero date 0000-00-00, or when the value has fewer than
            // three dash-separated parts, because the index below then throws into the empty
            // catch.
            String remark_date="-";
            if (!fld_date.equals("0000-00-00")) {
                try {
                    // Reverses the three parts, so a yyyy-mm-dd value is shown as dd-mm-yyyy; any
                    // parts beyond the third are ignored.
                    String[] dt = fld_date.split("-"); // yyyy-mm-dd
                    remark_date = dt[2]+"-"+dt[1]+"-"+dt[0];
                } catch (Exception e) {
                }
            }

            holder.tv_emp_name.setText(fld_adm_name);
            holder.tv_date.setText(remark_date+"\n"+fld_time);
            holder.tv_remark.setText(fld_remark);

        }

        @Override
        public int getItemCount() {

            // A null list counts as zero rows.
            return MyArrList_remark != null ? MyArrList_remark.size() : 0;

        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a holder is never
            // reused for a row at another position.
            return position;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_date, tv_emp_name,tv_remark;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_emp_name = itemView.findViewById(R.id.tv_emp_name);
                tv_remark = itemView.findViewById(R.id.tv_remark);

            }
        }
    }

    /**
     * The button and the flag are locked first, so a second tap cannot start a parallel request.
     * Both are freed when the request ends or no fix is found, so a failed submission can be retried.
     */
    private void submit_remark(){

        btn_submit.setEnabled(false);
        isProcessing=true;

         dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.show();

        // Refreshes the shared coordinates just before sending, through the provider cascade and
        // the saved fallback.
        getLocation();

        // Without a fix the dialog is closed here, nothing is sent and the button is freed again.
        if(latitude == 0.0 || longitude == 0.0){

            dialog.dismiss();
            btn_submit.setEnabled(true);
            isProcessing=false;

            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();

            return;
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ClassGlobal.Base_Url + "add_remark",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Each completion path closes the dialog and frees the button and flag
                        // before the response is examined, so a bad body still allows a retry.
                        dialog.dismiss();
                        btn_submit.setEnabled(true);
                        isProcessing=false;

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                               // On success the fragment is popped, returning to the previous back
                               // stack entry.
                               getActivity().getFragmentManager().popBackStack();

                                // Wrapped in a try because the activity may have no focused view,
                                // and getCurrentFocus then gives null.
                                try {
                                    // hide keyboard if opened
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else if(status.equals("error")){

                                // Only the exact status error gets this toast; any other status
                                // shows nothing, though the button is already freed.
                                Toast.makeText(getActivity(), "Internal Server Error, \n" +
                                        " Please Try Again..!", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Internal Server Error, \n" +
                                    " Please Try Again..!", Toast.LENGTH_LONG).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        btn_submit.setEnabled(true);
                        isProcessing=false;

                        Toast.makeText(getActivity(), "Internal Server Error, \n" +
                                " Please Try Again..!", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this when it builds the request body, so latitude, longitude and
            // str_remark are read at send time. The geo address is computed from those same
            // coordinates.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("user_id",user_id);
                params.put("outlet_id",outlet_id);
                params.put("remark",str_remark);
                params.put("latitude",String.valueOf(latitude));
                params.put("longitude",String.valueOf(longitude));
                String address = ClassGlobal.getGeoAddress(getActivity(),latitude, longitude);
                params.put("geoAddress",address);

                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Fills latitude and longitude from providers held in static fields of ActHome. It tries the
     * Google API location, then the GPS tracker, then both once more, and finally the coordinates
     * saved in preferences. A provider that is missing or cannot give a location is replaced by a
     * new instance instead of being read, and the second pass checks it again. Every step after
     * the first runs only while either coordinate is still 0.0.
     */
    public void getLocation(){

        if(ActHome.getLocationUsingGoogleApi!=null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation()!=null ){
            latitude= ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
        }else{
            ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(),getActivity());
        }
        if(latitude == 0.0 || longitude == 0.0){
            if(ActHome.gpsTracker!=null && ActHome.gpsTracker.canGetLocation){
                latitude = ActHome.gpsTracker.getLatitude();
                longitude = ActHome.gpsTracker.getLongitude();
            }else{
                ActHome.gpsTracker = new GPSTracker(getActivity());
            }

        }
        if(latitude == 0.0 || longitude == 0.0){
            if(ActHome.getLocationUsingGoogleApi!=null && ActHome.getLocationUsingGoogleApi.canGetLocation() && ActHome.getLocationUsingGoogleApi.getLocation()!=null ){
                latitude= ActHome.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = ActHome.getLocationUsingGoogleApi.getLocation().getLongitude();
            }else{
                ActHome.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(),getActivity());
            }
            if (latitude == 0.0 || longitude == 0.0){
                if(ActHome.gpsTracker!=null && ActHome.gpsTracker.canGetLocation){
                    latitude = ActHome.gpsTracker.getLatitude();
                    longitude = ActHome.gpsTracker.getLongitude();
                }else{
                    ActHome.gpsTracker = new GPSTracker(getActivity());
                }
            }
        }
        // This is the last fallback. The saved strings default to "0" and a blank string becomes
        // 0.0, so with nothing saved both coordinates stay at no fix. For example, saved values
        // "0" and "0" give 0.0, and submit_remark then shows the location alert.
        if(latitude == 0.0 || longitude == 0.0){
            SharedPreferences shared = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
            String lat = shared.getString("currentLatitude", "0");
            String lng = shared.getString("currentLongitude", "0");

            latitude = lat.trim().length()>0?Double.parseDouble(lat):0.0;
            longitude = lng.trim().length()>0?Double.parseDouble(lng):0.0;
        }


    }

    @Override
    public void onResume(){
        // The device position is refreshed first so the distance uses current coordinates.
        getLocation();

        Location locationA = new Location("locationA");
        locationA.setLatitude(outletLatitude);
        locationA.setLongitude(outletLongitude);
        Location locationB = new Location("locationB");
        locationB.setLatitude(latitude);
        locationB.setLongitude(longitude);
        // distanceTo gives the distance in metres between the outlet and the device.
        double distance = locationA.distanceTo(locationB);

        // leave the remark screen when the user has moved away from the outlet
        if(distance > 300.0){
            // The threshold is 300 metres: a device 450 m from the outlet starts ActHome, while
            // one at 250 m stays here. If getLocation found no fix, the device point is 0,0, which
            // is normally far from the outlet and also takes this branch. The home activity is
            // started without finishing this one.
            Intent i = new Intent(getActivity(),ActHome.class);
            getActivity().startActivity(i);
        }


        // The ClassGlobal hook runs on every resume, even when the home screen was just started
        // above.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause(){
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
