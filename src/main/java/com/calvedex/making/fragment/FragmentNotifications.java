/*
 * Shows the notifications fetched for the stored user. onCreateView inflates the layout and calls
 * init, which sets up the host activity's app bar and title, reads user_id from the shared
 * preferences and, when a network is connected, calls get_notifications. That method posts the id
 * with Volley behind a blocking progress dialog; the reply goes to parseNotifications, which
 * either fills the RecyclerView through NotificationAdapter or shows the no-record text. The host
 * must have set ClassGlobal.ll_appbar and must contain ll_logo, ll_menu and tv_logo before the
 * view is created.
 */
package com.calvedex.making.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calvedex.model.Notifications;
import com.calvedex.utils.ClassConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's notifications from the server: title, message, date and time of each.
 */
public class FragmentNotifications extends Fragment {

    /**
     * rootview is kept so init can look up views after inflation; the list and the two views are
     * reused when the reply arrives.
     */
    View rootview;
    RecyclerView rv_notifications;
    TextView tv_no_record;
    ArrayList<Notifications> notificationsList;
    ClassConnectionDetector cd;
    ProgressDialog dialog;
    String user_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);
        init();
        return rootview;
    }

    private void init() {
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);

        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setText("Notifications");

        SharedPreferences prefs = getActivity().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
        // With no stored login the id is "" and is still sent.
        user_id = prefs.getString("user_id", "");

        notificationsList = new ArrayList<>();
        tv_no_record = rootview.findViewById(R.id.tv_no_record);
        rv_notifications = rootview.findViewById(R.id.rv_notifications);
        rv_notifications.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_notifications.setItemAnimator(new DefaultItemAnimator());

        cd = new ClassConnectionDetector(getActivity());
        // Offline, only a toast appears; neither the list nor the no-record text is changed.
        if (cd.isConnectingToInternet()) {
            get_notifications();
        } else {
            Toast.makeText(getActivity(), "No Internet connection !!!!!", Toast.LENGTH_SHORT).show();
        }
    }

    private void get_notifications() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        // Not cancelable, so the screen stays blocked until the response or error listener
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_notifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseNotifications(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // Errors, including a timeout after the retry, only show a toast; the list
                        // is left as it was.
                        Toast.makeText(getActivity(), "Internal server error...!\nPlease try later", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // A 25 s timeout, one retry and a backoff multiplier of 1.0: Volley raises the retry's
        // timeout to 25 + 25 × 1.0 = 50 s, so the error listener may fire only after about 75 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 1, 1.0f));
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * A reply that is not a JSON array leaves the list empty.
     */
    private void parseNotifications(String response) {
        // Cleared first so a repeated load replaces the items instead of adding to them.
        notificationsList.clear();
        try {
            // A missing key in item i throws, keeping items 0 to i-1 and skipping the rest.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                Notifications notification = new Notifications();
                notification.setFld_notification_id(json.getString("fld_notification_id"));
                notification.setFld_title(json.getString("fld_title"));
                // fld_attach and fld_notification_id are stored but not shown by the adapter.
                notification.setFld_attach(json.getString("fld_attach"));
                notification.setFld_message(json.getString("fld_message"));
                notification.setNotificationDate(json.getString("notificationDate"));
                notification.setNotificationTime(json.getString("notificationTime"));
                notificationsList.add(notification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Afterwards exactly one of the list and the no-record text is visible.
        if (notificationsList.size() > 0) {
            tv_no_record.setVisibility(View.GONE);
            rv_notifications.setVisibility(View.VISIBLE);
            rv_notifications.setAdapter(new NotificationAdapter(notificationsList));
        } else {
            rv_notifications.setVisibility(View.GONE);
            tv_no_record.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds title, message, date and time to each row, holding the same list that the fragment
     * fills.
     */
    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

        ArrayList<Notifications> notifications;

        public NotificationAdapter(ArrayList<Notifications> notifications) {
            this.notifications = notifications;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Notifications notification = notifications.get(position);
            holder.tv_title.setText(notification.getFld_title());
            holder.tv_message.setText(notification.getFld_message());
            holder.tv_date.setText(notification.getNotificationDate());
            holder.tv_time.setText(notification.getNotificationTime());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return notifications != null ? notifications.size() : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_title, tv_message, tv_date, tv_time;

            /**
             * Looks the four text views up once per row view, so binding only sets text.
             */
            public MyViewHolder(View v) {
                super(v);
                tv_title = v.findViewById(R.id.tv_title);
                tv_message = v.findViewById(R.id.tv_message);
                tv_date = v.findViewById(R.id.tv_date);
                tv_time = v.findViewById(R.id.tv_time);
            }
        }
    }

    @Override
    public void onResume() {
        // Records the host activity as current and in front in ClassGlobal.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}
