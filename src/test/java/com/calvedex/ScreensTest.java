/*
 * Drives the app's drawer screens under Robolectric and checks what each one shows, starts or
 * sends. Each test launches the home activity with Host.launch(), taps a drawer row through
 * TestHost.tap, which also runs what the tap posted on the main looper, and reads the new screen's
 * title from tv_logo. Network results are checked two ways: by waiting for a toast or list with
 * Host.idleUntil, and by reading the parameters the backend recorded through
 * backend.server.calls(name).
 */
package com.calvedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Before each test TestHost.Backend starts a fresh backend through Host.startBackend(0), and
     * after it the backend is stopped, so each test's recorded calls start empty.
     */
    @Rule
    public final TestHost.Backend backend = new TestHost.Backend();

    /**
     * tv_logo holds the current screen's title, and the title assertions compare against its text.
     */
    private static String title(Activity home) {
        return ((TextView) home.findViewById(R.id.tv_logo)).getText().toString();
    }

    /**
     * Opens the Enquiry form, fills its six fields and taps submit, then returns without waiting
     * for any reply. Each caller does its own waiting or checking.
     */
    private static Activity enquiry(String name, String address, String city, String mobile, String email, String details) {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_enquiry);
        // Checked before the fields are looked up. If another screen were open, findViewById would
        // give null and the setText calls below would throw.
        assertEquals("Enquiry", title(home));
        ((EditText) home.findViewById(R.id.et_name)).setText(name);
        ((EditText) home.findViewById(R.id.et_address)).setText(address);
        ((EditText) home.findViewById(R.id.et_village)).setText(city);
        ((EditText) home.findViewById(R.id.et_mobile_no)).setText(mobile);
        ((EditText) home.findViewById(R.id.et_email)).setText(email);
        ((EditText) home.findViewById(R.id.et_requriment_details)).setText(details);
        TestHost.tap(home, R.id.btn_submit);
        return home;
    }

    /** Drawer Enquiry, logged out: the filled form reaches submit_enquiry_details with its fields. */
    @Test
    public void enquirySubmitsTheForm() {
        // All six fields are filled, and the email is well formed, so the form passes its checks
        // and sends submit_enquiry_details.
        enquiry("Ravi Patil", "Main road", "Nashik", "9876543210", "ravi@example.com", "Need Root Boost");
        // The success toast only appears after the reply comes back, so the test polls for it
        // instead of reading it right after the tap.
        assertTrue(Host.idleUntil(() -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // get(0) throws if no request arrived. The backend records each request's parameters
        // before checking them, so these assertions show exactly what the form sent.
        Map<String, String> p = backend.server.calls("submit_enquiry_details").get(0);
        assertEquals("Ravi Patil", p.get("full_name"));
        assertEquals("Main road", p.get("address"));
        assertEquals("Nashik", p.get("city"));
        assertEquals("9876543210", p.get("mobile_no"));
        assertEquals("ravi@example.com", p.get("email"));
        assertEquals("Need Root Boost", p.get("message"));
        // Sent from the drawer, the form is tied to no product: product_id is "0" and product_name
        // is empty.
        assertEquals("0", p.get("product_id"));
        assertEquals("", p.get("product_name"));
    }

    /** A bad optional email stops the enquiry before the request. */
    @Test
    public void enquiryRejectsBadEmail() {
        enquiry("Ravi Patil", "Main road", "Nashik", "9876543210", "ravi@", "Need Root Boost");
        // This toast is read right after the tap with no polling, so the email check has already
        // run on the main thread.
        assertEquals("Please Enter Valid Email Id.!", ShadowToast.getTextOfLatestToast());
        // The backend records every request it receives, so an empty list means nothing was sent.
        assertTrue(backend.server.calls("submit_enquiry_details").isEmpty());
    }

    /** Drawer Analytical lab and About us open their titled static screens. */
    @Test
    public void labAndAboutUs() {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_lab);
        assertEquals("Analytical Lab Details", title(home));
        TestHost.tap(home, R.id.tr_about_us);
        assertEquals("About Us", title(home));
        // The About Us text is read from the view of the fragment that is now in content_frame.
        View about = home.getFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertTrue(((TextView) about.findViewById(R.id.activity_main_jtv_text)).getText().toString().startsWith("We make"));
    }

    /** Contact us: a number calls once CALL_PHONE is granted, an address opens a mail chooser, a map is shown. */
    @Test
    public void contactUs() {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_contactus);
        assertEquals("Contact US", title(home));
        assertTrue(home.findViewById(R.id.mapView) instanceof MapView);
        // Clears the activities started so far, so getNextStartedActivity below only sees what the
        // taps start.
        shadowOf(home).clearNextStartedActivities();

        TestHost.tap(home, R.id.tv_mobile2);
        // Without CALL_PHONE, tapping the number starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        TestHost.tap(home, R.id.tv_mobile2);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+91 20 0000 0002", call.getDataString());

        TestHost.tap(home, R.id.tv_otheremail);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent addresses the tapped text, and the next assertion checks that the same
        // array is also set as CC.
        assertArrayEquals(new String[] {((TextView) home.findViewById(R.id.tv_otheremail)).getText().toString()},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(mail.getStringArrayExtra(Intent.EXTRA_EMAIL), mail.getStringArrayExtra(Intent.EXTRA_CC));
    }

    /** Drawer Notifications lists the titles from get_notifications. */
    @Test
    public void notificationsList() {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_notifications);
        assertEquals("Notifications", title(home));
        RecyclerView list = home.findViewById(R.id.rv_notifications);
        // Polls until an adapter is set and three rows are laid out, one for each title checked
        // below.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 3, 20000));
        // The list comes from one request; a second call would show the screen fetched twice.
        assertEquals(1, backend.server.calls("get_notifications").size());
        String[] titles = {"Kharif meeting", "New product", "Expense reminder"};
        for (int i = 0; i < titles.length; i++) {
            // getChildAt(i) is taken as the i-th item, which holds while all three rows are on
            // screen in adapter order.
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_title);
            assertEquals(titles[i], tv.getText().toString());
            assertEquals(View.VISIBLE, tv.getVisibility());
        }
    }

    /** The hidden row tr_other_expenses still opens the expense form titled "Other Expenses". */
    @Test
    public void otherExpensesOpens() {
        Activity home = Host.launch();
        // The row is GONE, but performClick in TestHost.tap still runs its click listener.
        assertEquals(View.GONE, home.findViewById(R.id.tr_other_expenses).getVisibility());
        TestHost.tap(home, R.id.tr_other_expenses);
        assertEquals("Other Expenses", title(home));
        // A field that only the expense form has, so its presence shows that screen opened.
        assertNotNull(home.findViewById(R.id.et_starting_kilometer));
    }
}
