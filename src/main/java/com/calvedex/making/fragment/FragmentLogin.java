/*
 * Login screen that checks the username and password fields and POSTs them with Volley to Base_Url
 * + "user_login" while a progress dialog is shown. On a "success" status it saves the user id,
 * name, type and an is_login flag in private shared preferences, starts ActHome and finishes the
 * host activity. Each of the other known statuses produces a toast. sign_up must fill str_username
 * and str_password before LoginUser queues the request, because getParams reads those fields
 * later, when Volley builds the body. On view creation it also asks in one batch for whichever
 * storage, phone and location permissions are not yet granted.
 */
package com.calvedex.making.fragment;

import android.Manifest;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLogin extends Fragment {
    ClassConnectionDetector cd;
    /**
     * Request code for the batched permission request; the result is delivered to the host
     * activity, because the request is made through the activity.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    LinearLayout xml_login;
    Button btn_sign_up;

    EditText et_username,et_password;
    String str_username,str_password;
    ArrayList<HashMap<String, Object>> MyArrList_Login;

    ProgressDialog dialog;

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.xml_login,container,false);
        // Created before init so that sign_up can check connectivity as soon as the button is
        // tapped.
        cd = new ClassConnectionDetector(getActivity());
        MyArrList_Login=new ArrayList<HashMap<String, Object>>();
        init();
        // Runs on every view creation, but only permissions not already granted are requested.
        allowPermissions();
        return rootView;
    }

    private void init() {
        xml_login = rootView.findViewById(R.id.xml_login);
        et_password= rootView.findViewById(R.id.et_password);
        et_username= rootView.findViewById(R.id.et_username);

        btn_sign_up = rootView.findViewById(R.id.btn_sign_up);

        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up();
            }
        });


    }

    /**
     * Checks run in order: an empty trimmed username stops first, then an empty password, e.g. "
     * " counts as empty. When there is no connection, nothing is sent and no message is shown.
     */
    public void sign_up(){


        str_username=et_username.getText().toString().trim();
        str_password=et_password.getText().toString().trim();

        if(str_username.length()==0){
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_LONG).show();
            et_username.requestFocus();

        }
       else if(str_password.length()==0){
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_LONG).show();
            et_password.requestFocus();

        }

       else if (cd.isConnectingToInternet()){
            LoginUser();
        }

    }
    private void LoginUser() {
        // A new dialog is made for each attempt; both the success and error listeners dismiss it,
        // so every finished request closes it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.show();

        // Volley delivers both callbacks on the main thread, which makes the dialog, toasts and
        // startActivity calls valid. They use getActivity, so the fragment has to be attached when
        // the response arrives.
        StringRequest str = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "user_login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response
                dialog.dismiss();

                try {

                    JSONObject  myObj = new JSONObject(response);


                    // A missing "status" key makes getString throw JSONException; the catch only
                    // logs it, and with the dialog already dismissed the user sees no message.
                    String status = myObj.getString("status");

                    // Status strings are matched exactly; any status other than the four listed
                    // here shows nothing.
                    if(status.equals("success")){

                        String user_id = myObj.getString("user_id");
                        String user_name=myObj.getString("user_name");
                        String user_type=myObj.getString("user_type");

                        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putString("user_id", user_id);
                        editor.putString("user_name", user_name);
                        editor.putString("user_type", user_type);
                        editor.putString("is_login", "yes");
                        // commit writes synchronously, so the stored login values are on disk
                        // before ActHome starts and reads them.
                        editor.commit();

                            Intent in = new Intent(getActivity(), ActHome.class);
                            startActivity(in);
                            // Finishing the host activity removes the login screen from the back
                            // stack, so Back from ActHome does not return here.
                            getActivity().finish();



                    }
                    else  if(status.equals("invalid_user")){
                        Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();

                    }
                    else  if(status.equals("error")){
                        // "error" is answered with the same message as "invalid_user".
                        Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();

                    }
                    else if(status.equals("deactive_user")){

                        Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();

                    }




                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Called on a network failure, an HTTP error or a timeout once the retries set
                // below are used up.
                dialog.dismiss();
                Toast.makeText(getActivity(), "Internal server error...!\nPlease try later", Toast.LENGTH_LONG).show();
            }
        }
        )

        {
            @Override
            protected Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", str_username);
                params.put("password", str_password);

                return params;
            }

        };

        // Sets the first attempt's timeout to 25000 ms and keeps Volley's default retry count and
        // backoff multiplier.
        str.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each login attempt creates its own request queue from the activity context.
        RequestQueue requestQueue = Volley.newRequestQueue(this.getActivity());
        requestQueue.add(str);

    }

    private void allowPermissions() {
        // Five permissions are checked; each one not granted is added to the list below, so denied
        // ones are asked again on the next view creation.
        int phonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int write_storagePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int Accesslocation = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        int CoarseLocation = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (write_storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (phonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (Accesslocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (CoarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // The request only goes out when at least one permission is missing, and all missing ones
        // share a single request code.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }


    }


    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }


    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
