/*
 * Shows an enquiry form for one product and posts it to the server. onCreateView reads the product
 * id and name from the fragment arguments, then init binds the form and sets up the activity's app
 * bar. On a submit click the fields are checked in a fixed order, and the connection is tested.
 * Only then does submitEnquiryDetails send a Volley POST. The str_ fields are set by the click
 * handler and read later by getParams, so the request carries the values from the click that
 * passed validation. On success the fragment pops itself off the back stack.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calvedex.utils.ClassConnectionDetector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEnquiry extends Fragment {
    View rootview;
    RecyclerView rvFarmerCropGrid;
    ClassConnectionDetector cd;
	/**
	 * product_id and product_name keep these defaults unless arguments supply them, and they are
	 * posted as they are.
	 */
	String product_name ="",product_id ="0",user_name;
	double latitude, longitude;
	String str_state="",str_spicial_personcate="";
	EditText et_name,et_address,et_mobile_no,et_email,et_requriment_details,et_village;
	Button btn_submit;

	/**
	 * These are written in the submit click handler and read back when Volley calls getParams to
	 * build the request body.
	 */
	String str_name ,str_address ,str_mobile_no ,str_requriment_details ,str_village,str_email ;

	// Email address pattern; the email field is optional
	private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootview = inflater.inflate(R.layout.xml_enquiry, container, false);

		// Without arguments, product_id stays "0" and product_name stays "".
		if(getArguments() !=null) {
			product_id = getArguments().getString("product_id","0");
			product_name = getArguments().getString("product_name" , "");
		}
		// init looks up the form views in rootview, so it must run after the inflate above.
		init();
		return  rootview;
	}

	private void init() {
		// These views belong to the activity's layout, not to rootview, so the hosting activity
		// must contain ll_logo, ll_menu and tv_logo.
		ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
		LinearLayout ll_logo  = getActivity().findViewById(R.id.ll_logo);
		LinearLayout ll_menu  = getActivity().findViewById(R.id.ll_menu);
		ll_menu.setVisibility(View.VISIBLE);
		ll_logo.setVisibility(View.VISIBLE);

		rvFarmerCropGrid = rootview.findViewById(R.id.rvfarmercrop);
		cd = new ClassConnectionDetector(getActivity());

		TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
		tv_logo.setText("Enquiry");

		et_name = rootview.findViewById(R.id.et_name);
		et_address = rootview.findViewById(R.id.et_address);
		et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
		et_requriment_details = rootview.findViewById(R.id.et_requriment_details);
		et_village = rootview.findViewById(R.id.et_village);
		et_email = rootview.findViewById(R.id.et_email);
		btn_submit = rootview.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Trimming makes a field holding only spaces count as empty in the checks below.
				str_name = et_name.getText().toString().trim();
				str_address = et_address.getText().toString().trim();

				str_mobile_no = et_mobile_no.getText().toString().trim();
				str_requriment_details = et_requriment_details.getText().toString().trim();
				str_village = et_village.getText().toString().trim();
				str_email = et_email.getText().toString().trim();

				// Only the first failing check shows its toast, and nothing is sent. For example,
				// a name with an empty address gives the address message even if the mobile number
				// is also short. Only the name and city checks move focus.
				if (str_name.length() == 0) {
					et_name.requestFocus();
					Toast.makeText(getActivity(), "Please Enter Name", Toast.LENGTH_LONG).show();
				} else if (str_address.length() == 0) {
					Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_LONG).show();
				} else if (str_village.length() == 0) {
					et_village.requestFocus();
					Toast.makeText(getActivity(), "Please Enter City Name", Toast.LENGTH_LONG).show();
				} else if (str_mobile_no.length() < 10) {
					Toast.makeText(getActivity(), "Please Enter Valid Mobile No.",
							Toast.LENGTH_LONG).show();
				} else if (str_email.length() > 0 && !str_email.matches(regEx)) {
					Toast.makeText(getActivity(), "Please Enter Valid Email Id.!",
							Toast.LENGTH_LONG).show();

				} else if (str_requriment_details.length() == 0) {
					Toast.makeText(getActivity(), "Please Enter Requriment Details",
							Toast.LENGTH_LONG).show();
				} else {
					// When offline, no dialog is shown and no request is queued.
					if (cd.isConnectingToInternet()) {
						submitEnquiryDetails();
					} else {
						Toast.makeText(getActivity(), "No Internet Connection",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	private void submitEnquiryDetails() {
		// The dialog cannot be cancelled by the user, and each of the two listeners dismisses it,
		// so it stays up until Volley reports a response or an error.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Loading");
		dialog.setCancelable(false);
		dialog.show();
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				ClassGlobal.Base_Url + "submit_enquiry_details",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						try {

							// Any status other than "success", and a body that is not JSON or
							// lacks "status", shows the error toast.
							JSONObject jsonobj = new JSONObject(response);
							if (jsonobj.getString("status").equals("success")) {
								Toast.makeText(getActivity(),"Record Inserted Successfully.!",Toast.LENGTH_SHORT).show();
								// Popping the back stack returns to the screen that opened this
								// form.
								getActivity().getFragmentManager().popBackStack();
							}else {
								Toast.makeText(getActivity(),"Error While Submitting Record.!",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(),"Error While Submitting Record.!",Toast.LENGTH_SHORT).show();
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
				// These keys are the field names posted to submit_enquiry_details. product_id is
				// "0" when no arguments were given.
				Map<String, String> params = new HashMap<String, String>();
				params.put("full_name", str_name);
				params.put("address", str_address);
				params.put("product_id", product_id);

				params.put("mobile_no", str_mobile_no);
				params.put("message", str_requriment_details);
				params.put("email", str_email);
				params.put("product_name", product_name);
				params.put("city", str_village);

				return params;
			}
		};
		// The first attempt waits 25 s, and a timed-out request is sent once more. The multiplier
		// 1.0 doubles the retry's timeout to 50 s, so the error toast can come after about 75 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1,
				1.0f));
		// Each submit creates a new request queue.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		requestQueue.add(stringRequest);

	}


	@Override
	public void onResume() {
		// Each lifecycle call is passed to ClassGlobal before the superclass runs.
		ClassGlobal.getOnResumeBackground(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		ClassGlobal.getOnPouseBackground();
		super.onPause();
	}


}
