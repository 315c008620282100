/*
 * Collects one day's travel and expense figures in a form, keeps a running total amount and
 * distance on screen, and posts the entry to the server. onCreateView reads the user id from
 * shared preferences and calls init, which binds the views and attaches text watchers. The
 * watchers recompute the totals on each edit, and the date picker keeps the displayed date and
 * strExpenseDate in step. On submit, onClick copies the fields into string fields and validates
 * them in order. If they pass, add_details_expenses_master posts those strings, and ParseJSON
 * decides what the user sees from the reply.
 */
package com.calvedex.making.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.calvedex.ClassGlobal;
import com.calvedex.R;
import com.calvedex.making.activity.ActHome;
import com.calvedex.utils.ClassConnectionDetector;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the submit button, so onClick dispatches on the view id.
 */
public class FragmentExpenseMaster extends Fragment implements View.OnClickListener {

	private View myview;
	private LinearLayout coordinatorLayout;
	private TextView dateView;

	TextView tv_expenses_date, tv_expenses_date_text, tv_starting_kilometer,
			tv_visited_place, tv_closing_kilometer, tv_total_kilometer,
			tv_travaling_amount, tv_other_expenses, tv_total_amount, tv_total_amount_text,
			tv_carpenter_meet_expenses, tv_daily_total, tv_date_text;

	EditText et_expenses_date, et_starting_kilometer, et_visited_place, 
			et_closing_kilometer, et_travaling_amount,
			et_other_expenses, et_da_allowances, et_total_amount, et_lodging_expenses,
			et_petrol_allowances,et_vehicle_maintenance_allowances,et_miscellaneous_allowances;

	Button bt_submit;

	private int day;
	private int month;
	private int year;
	private ClassGlobal class_global;
	private ProgressDialog dialog;

	/**
	 * String copies of the form values, filled by onClick and read later by getParams when Volley
	 * builds the body, so they must be set before add_details_expenses_master runs.
	 */
	private String user_id, user_name, expenses_date, starting_kilometer,
			visited_place, closing_kilometer, total_kilometer,
			travaling_amount, other_expenses, total_amount, status,
			lodging_expenses, carpenter_meet_expenses, da_expenses, petrol_expenses,
			daily_total,vehical_maintance_expenses,miscellaneous_expenses,strExpenseDate;

	/**
	 * travaling_amount1 and other_expenses1 hold parsed values only so onClick can reformat them
	 * back into strings.
	 */
	Double travaling_amount1,other_expenses1,miscellaneous_expenses1,
			outstation_allowance1,stataionary1 = 0.0,xerox1 = 0.0,courier1 = 0.0;

	private ClassConnectionDetector cd;
	private Calendar myCalendar;
	private int fractionLimit;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myview = inflater.inflate(R.layout.xml_expense_master, container, false);
		cd = new ClassConnectionDetector(getActivity());
		class_global = new ClassGlobal();

		// A missing user_id or user_name comes back as an empty string and is sent as is.
		SharedPreferences shared = getActivity().getSharedPreferences(
				"KRISHIDOOT", Context.MODE_PRIVATE);
		user_id = shared.getString("user_id", "");
		user_name = shared.getString("user_name", "");

		// init looks views up on myview, so it must run after the inflate above.
		init();
		// Replaces the thread policy of the calling thread, the main thread here, with one that
		// permits every check, for that whole thread and not just this fragment.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		return myview;
	}

	public void init() {

		// init depends on the host activity's layout holding ll_logo, ll_menu and tv_logo, and on
		// ClassGlobal.ll_appbar being set; a missing view gives null and a NullPointerException.
		ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
		final LinearLayout ll_logo = getActivity().findViewById(
				R.id.ll_logo);
		final LinearLayout ll_menu = getActivity().findViewById(
				R.id.ll_menu);
		ll_menu.setVisibility(View.VISIBLE);
		ll_logo.setVisibility(View.VISIBLE);

		tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
		tv_expenses_date_text = myview.findViewById(R.id.tv_expenses_date_text);
		tv_starting_kilometer = myview.findViewById(R.id.tv_starting_kilometer);
		tv_visited_place = myview.findViewById(R.id.tv_visited_place);
		tv_closing_kilometer = myview.findViewById(R.id.tv_closing_kilometer);
		tv_total_kilometer = myview.findViewById(R.id.tv_total_kilometer);
		tv_travaling_amount = myview.findViewById(R.id.tv_travaling_amount);
		tv_other_expenses = myview.findViewById(R.id.tv_other_expenses);
		tv_expenses_date_text = myview.findViewById(R.id.tv_expenses_date_text);
		tv_total_amount = myview.findViewById(R.id.tv_total_amount);
		tv_total_amount_text = myview.findViewById(R.id.tv_total_amount_text);
		coordinatorLayout = myview.findViewById(R.id.coordinatorLayout);

		final TextView tv_logo = getActivity().findViewById(
				R.id.tv_logo);

		tv_logo.setText("Expense");

		et_starting_kilometer = myview.findViewById(R.id.et_starting_kilometer);
		et_visited_place = myview.findViewById(R.id.et_visited_place);
		et_closing_kilometer = myview.findViewById(R.id.et_closing_kilometer);
		et_travaling_amount = myview.findViewById(R.id.et_travaling_amount);
		et_other_expenses = myview.findViewById(R.id.et_other_expenses);
		et_lodging_expenses = myview.findViewById(R.id.et_lodging_expenses);
		et_da_allowances = myview.findViewById(R.id.et_da_allowances);
		et_petrol_allowances = myview.findViewById(R.id.et_petrol_allowances);
		et_vehicle_maintenance_allowances = myview.findViewById(R.id.et_vehicle_maintenance_allowances);
		et_miscellaneous_allowances = myview.findViewById(R.id.et_miscellaneous_allowances);

		// The two kilometre fields drive the distance total and the seven amount fields drive the
		// amount total, through separate watchers.
		calTexhChangeListeners(et_starting_kilometer);
		calTexhChangeListeners(et_closing_kilometer);
		addTexhChangeListeners(et_travaling_amount);
		addTexhChangeListeners(et_other_expenses);
		addTexhChangeListeners(et_lodging_expenses);
		addTexhChangeListeners(et_da_allowances);
		addTexhChangeListeners(et_petrol_allowances);
		addTexhChangeListeners(et_vehicle_maintenance_allowances);
		addTexhChangeListeners(et_miscellaneous_allowances);

		// The default date is today; the weekday form goes on screen, and the yyyy-MM-dd form in
		// strExpenseDate is what gets posted.
		Calendar calendar = Calendar.getInstance();
		System.out.println("Current time => " + calendar.getTime());
		SimpleDateFormat sdfs = new SimpleDateFormat("dd-MM-yyyy EEEE");
		String formattedDate = sdfs.format(calendar.getTime());
		tv_expenses_date.setText(formattedDate);

		sdfs = new SimpleDateFormat("yyyy-MM-dd");
		 strExpenseDate = sdfs.format(calendar.getTime());

		bt_submit = myview.findViewById(R.id.bt_submit);
		bt_submit.setOnClickListener(this);


		tv_expenses_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh calendar is made on each tap, and the date listener writes into this
				// same field, so the listener relies on this assignment having happened first.
				myCalendar = Calendar.getInstance();
				DatePickerDialog dpdiag = new DatePickerDialog(getActivity(),

						date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
						myCalendar.get(Calendar.DAY_OF_MONTH));
				// only dates from two days ago onwards can be picked
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, -2);

				// Only a lower bound is set, so later dates, future ones included, stay
				// selectable.
				dpdiag.getDatePicker().setMinDate(c.getTimeInMillis());
				dpdiag.show();
			}
		});
		tv_expenses_date.setFocusable(false);

	}

	/**
	 * monthOfYear is zero-based, as Calendar.MONTH expects, so it is set directly; the display
	 * text and strExpenseDate are both rebuilt from the same calendar.
	 */
	private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat sdfs = new SimpleDateFormat("dd-MM-yyyy EEEE");
			String formattedDate = sdfs.format(myCalendar.getTime());
			tv_expenses_date.setText(formattedDate);
			sdfs = new SimpleDateFormat("yyyy-MM-dd");
			  strExpenseDate = sdfs.format(myCalendar.getTime());
		}
	};

	public void add_details_expenses_master() {

		// Not cancelable, so the user waits until one of the two listeners dismisses it.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle(R.string.app_name);
		dialog.setMessage("Wait while loading..!!");
		dialog.setCancelable(false);
		dialog.show();
		StringRequest req = new StringRequest(Request.Method.POST,
				ClassGlobal.Base_Url + "add_expense_details",

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed before parsing, so the dialog closes whatever the body holds.
						// A fragment that has left its activity since the submit shows nothing.
						dialog.dismiss();
						if (getActivity() == null) {
							return;
						}
						ParseJSON(response);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				if (getActivity() == null) {
					return;
				}

				Toast.makeText(getActivity(),error.toString(),Toast.LENGTH_LONG ).show();


			}
		}) {

			// Volley calls this when it builds the body. The date key takes strExpenseDate, not
			// the expenses_date field read from the screen.
			protected Map<String, String> getParams() {
				Map<String, String> data = new HashMap<String, String>();
				data.put("user_id", user_id);
				data.put("expenses_date", strExpenseDate);
				data.put("starting_kilometer", starting_kilometer);
				data.put("visited_place", visited_place);
				data.put("closing_kilometer", closing_kilometer);
				data.put("total_kilometer", total_kilometer);
				data.put("travaling_amount", travaling_amount);
				data.put("da_expense", da_expenses);
				data.put("lodge_expense", lodging_expenses);
				data.put("vehical_maintance_expenses", vehical_maintance_expenses);
				data.put("petrol_expenses", petrol_expenses);
				data.put("miscellaneous_expenses", miscellaneous_expenses);
				data.put("other_expenses", other_expenses);
				data.put("total_amount", total_amount);
				return data;
			}
		};
		// 25000 ms timeout, one retry, backoff multiplier 1.0, so the retry waits 50 s. A
		// timed-out POST can therefore reach the server twice.
		req.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
		// A new request queue is built on each submit.
		Volley.newRequestQueue(getActivity()).add(req);
	}

	/**
	 * A "success" status opens ActHome and finishes the host activity. Any other status, a missing
	 * key or an unparseable body all show the same error toast.
	 */
	private void ParseJSON(String response) {
		try {
			JSONObject jObj = new JSONObject(response);
			status = jObj.getString("status");

			if (status.equals("success")) {
				startActivity(new Intent(getActivity(), ActHome.class));
				getActivity().finish();
				Toast.makeText(getActivity(), "Record Inserted Successfully.!",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						"Internal Server Error \nPlease try again..!",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(),
					"Internal Server Error \nPlease try again..!",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_submit:
				// Filling "0" here fires the watcher on these fields, so calculate_total reruns
				// synchronously before tv_total_amount is read below.
				if (et_other_expenses.getText().toString().equals("")) {
					et_other_expenses.setText("0");
				}
				if (et_travaling_amount.getText().toString().equals("")) {
					et_travaling_amount.setText("0");
				}
				// Keeps at most two fraction digits and drops trailing zeros: 12.0 becomes "12"
				// and 7.456 becomes "7.46".
				DecimalFormat df = new DecimalFormat("##.##");

				expenses_date = tv_expenses_date_text.getText().toString().trim();
				starting_kilometer = et_starting_kilometer.getText().toString().trim();
				visited_place = et_visited_place.getText().toString().trim();
				closing_kilometer = et_closing_kilometer.getText().toString().trim();
				total_kilometer = tv_total_kilometer.getText().toString().trim();
				travaling_amount = et_travaling_amount.getText().toString().trim();
				da_expenses = et_da_allowances.getText().toString().trim();
				lodging_expenses = et_lodging_expenses.getText().toString().trim();
				petrol_expenses = et_petrol_allowances.getText().toString().trim();
				vehical_maintance_expenses = et_vehicle_maintenance_allowances.getText().toString().trim();
				miscellaneous_expenses = et_miscellaneous_allowances.getText().toString().trim();
				other_expenses = et_other_expenses.getText().toString().trim();
				total_amount = tv_total_amount.getText().toString().trim();

				// If a parse fails, the values not yet parsed stay 0.0. Closing is parsed before
				// starting, so a bad closing value leaves both at 0.0.
				double cl = 0.0, st = 0.0, total = 0.0;

				try {
					if (total_amount.length() != 0) {
						total = Double.parseDouble(total_amount);
					}
					cl = Double.parseDouble(closing_kilometer);
					st = Double.parseDouble(starting_kilometer);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The checks run in order, and the first that fails shows a toast and stops the
				// submit, so nothing is sent.
				if (expenses_date.equals("")
						|| expenses_date.length() == 0) {
					Toast.makeText(getActivity(),
							"Please Enter Expenses Date..!", Toast.LENGTH_SHORT)
							.show();
					et_expenses_date.requestFocus();

				}
				else if (starting_kilometer.equals("0")
						|| starting_kilometer.length() == 0) {
					Toast.makeText(getActivity(),
							"Please Enter Starting Kilometer..!",
							Toast.LENGTH_SHORT).show();
					et_starting_kilometer.requestFocus();

				} else if (visited_place.equals("0") || visited_place.equals("")) {
					Toast.makeText(getActivity(), "Please Enter Place visited!",
							Toast.LENGTH_SHORT).show();
					et_visited_place.requestFocus();
				} else if (closing_kilometer.length() == 0
						|| closing_kilometer.equals("0")) {
					et_closing_kilometer.requestFocus();
					Toast.makeText(getActivity(),
							"Please Enter Closing Kilometer Manually..!!",
							Toast.LENGTH_SHORT).show();

				} else if (cl < st) {
					Toast.makeText(getActivity(),
							"Closing KM cannot be less than Starting KM",
							Toast.LENGTH_SHORT).show();

				} else if (total_amount.equals("0")) {

					Toast.makeText(getActivity(),
							"Total Amount should be greater than 0  ....!",
							Toast.LENGTH_LONG).show();

					et_travaling_amount.requestFocus();
				} else {

					// Both amounts were filled with "0" above if empty, so this parse fails only
					// on text that is not a number. A failure is printed and nothing is sent.
					try {
						travaling_amount1 = Double.parseDouble(travaling_amount);
						other_expenses1 = Double.parseDouble(other_expenses);
						travaling_amount = df.format(travaling_amount1);
						other_expenses = df.format(other_expenses1);
						// When there is no connection, nothing is posted and no message is shown.
						if (cd.isConnectingToInternet()) {
							add_details_expenses_master();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				break;
		}

	}

	/**
	 * Sums seven amount fields. An empty field adds 0, and a field that fails to parse is skipped
	 * because its own try block swallows the exception. For example, 100.5 and 20.25 with the rest
	 * empty give 120.75, shown as 121, and that rounded integer string is what gets posted as
	 * total_amount.
	 */
	public void calculate_total() {
		String travel_amount = et_travaling_amount.getText().toString();
		String other_amount = et_other_expenses.getText().toString();
		String da_amount = et_da_allowances.getText().toString();
		String petrol_amount = et_petrol_allowances.getText().toString();
		String lodging_amount = et_lodging_expenses.getText().toString();
		String miscellaneous_amount = et_miscellaneous_allowances.getText().toString();
		String maintenance_amount = et_vehicle_maintenance_allowances.getText().toString();

		double total = 0.0;
		try {
			if (travel_amount.equals("")
					|| travel_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(travel_amount);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		try {
			if (other_amount.equals("")
					|| other_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(other_amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (da_amount.equals("")
					|| da_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(da_amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (petrol_amount.equals("")
					|| petrol_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(petrol_amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (lodging_amount.equals("")
					|| lodging_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(lodging_amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (miscellaneous_amount.equals("")
					|| miscellaneous_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(miscellaneous_amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (maintenance_amount.equals("")
					|| maintenance_amount.length() == 0) {
				total += 0.0;
			} else {
				total += Double.parseDouble(maintenance_amount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		int rounded_total = 0;

		try {
			// Math.round on a double returns a long, which is cast to int before display.
			rounded_total = (int) Math.round(total);
			tv_total_amount.setText(String.valueOf(rounded_total));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * onTextChanged fires for typing and for setText alike, so filling a field in code also
	 * refreshes the total.
	 */
	public void addTexhChangeListeners(final EditText etInput) {
		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				calculate_total();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Same wiring as addTexhChangeListeners, but refreshes the distance instead.
	 */
	public void calTexhChangeListeners(final EditText etInput) {
		etInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				calculate_total_kilometer();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * An empty start gives 0. A start with an empty or non-numeric close throws, and total stays
	 * 0. For example, start 1200 and close 1350.6 give 150.6, shown as 151. A close below the
	 * start shows a negative distance.
	 */
	public void calculate_total_kilometer() {
		double total = 0.0;
		String starting = et_starting_kilometer.getText().toString();
		String closing = et_closing_kilometer.getText().toString();

		try {
			if (starting.equals("") || starting.length() == 0) {
				total += 0.0;
			} else {
				double num1 = Double.parseDouble(starting);
				double num2 = Double.parseDouble(closing);
				total = num2 - num1;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		int rounded_total = 0;

		try {
			rounded_total = (int) Math.round(total);
			tv_total_kilometer.setText(String.valueOf(rounded_total));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// The ClassGlobal hook runs before the superclass call here and in onPause.
		ClassGlobal.getOnResumeBackground(getActivity());
		super.onResume();
	}

	@Override
	public void onPause() {
		ClassGlobal.getOnPouseBackground();
		super.onPause();
	}

}
