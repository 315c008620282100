/*
 * Robolectric tests drive the dealer form through its UI and check both the toasts shown and the
 * parameters the backend recorded. PuneGeocoder replaces the framework Geocoder so every address
 * lookup returns one fixed address. The Backend rule supplies the server whose calls are read by
 * endpoint name, and setUp gives each test a location fix. The helpers openForm, choose and fill
 * open the form and set spinners and fields. Each asynchronous step is then awaited with
 * Host.idleUntil, up to 10 s.
 */
package com.calvedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.calvedex.making.fragment.FragmentOutletDetails;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering the shadow here routes every Geocoder.getFromLocation call in these tests to
 * PuneGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DealerFormTest.PuneGeocoder.class)
public class DealerFormTest {

    /** The device's geocoder: every fix lies on Shivaji Road, Pune. */
    @Implements(Geocoder.class)
    public static class PuneGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns a one-element list. That list
         * feeds the address text and the state name "Maharashtra".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Shivaji Road, Pune");
            address.setAdminArea("Maharashtra");
            return Collections.singletonList(address);
        }
    }

    /**
     * Each test reads recorded calls through backend.server.calls(name). backend.down() and
     * backend.up() make the next send fail and then succeed.
     */
    @Rule
    public final TestHost.Backend backend = new TestHost.Backend();

    @Before
    public void setUp() {
        // The same coordinates are expected back as latitude and longitude in the pin_location
        // call.
        TestHost.locate(18.5204, 73.8567);
    }

    /** Job 14: the fix prefills address and state, district and taluka follow, pin_location gets the form. */
    @Test
    public void newDealerReachesBackend() {
        Activity home = openForm();
        assertEquals("Shivaji Road, Pune", text(home, R.id.et_address));
        TestHost.locate(18.5204, 73.8567);
        Spinner state = home.findViewById(R.id.spinner_state_name);
        // The state is picked from the geocoded admin area rather than by the test. Its spinner
        // fills asynchronously, hence the wait.
        assertTrue(Host.idleUntil(() -> "Maharashtra".equals(String.valueOf(state.getSelectedItem())), 10000));
        choose(home, R.id.spinner_dist_name, 1);
        choose(home, R.id.spinner_taluka_name, 2);
        fill(home, "Sai Agro Centre", "9822000099", "27AAAPS0099A1Z1");
        assertTrue(Host.idleUntil(() -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // get(0) holds the parameters of the first recorded pin_location call.
        Map<String, String> sent = backend.server.calls("pin_location").get(0);
        // "2" is the id passed to TestHost.logIn in openForm.
        assertEquals("2", sent.get("user_id"));
        assertEquals("Sai Agro Centre", sent.get("outlet_name"));
        assertEquals("9822000099", sent.get("mobile_no"));
        assertEquals("Shivaji Road, Pune", sent.get("address"));
        // Ids come from the chosen rows, not from their positions. Maharashtra, district position
        // 1 and taluka position 2 give 1/1/2 here.
        assertEquals("1/1/2", sent.get("state") + "/" + sent.get("district") + "/" + sent.get("taluka"));
        assertEquals("18.5204/73.8567", sent.get("latitude") + "/" + sent.get("longitude"));
    }

    /** Job 14: a second dealer with a mobile already stored gets already_exists_dealer's message and stays, to be sent again. */
    @Test
    public void sameMobileIsRefused() {
        Activity home = openForm();
        choose(home, R.id.spinner_state_name, 2);
        choose(home, R.id.spinner_dist_name, 2);
        choose(home, R.id.spinner_taluka_name, 1);
        fill(home, "Krishna Agro", "9822000001", "29AAAPK0001A1Z9");
        assertTrue(Host.idleUntil(() -> "Dealer already exits.....!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> sent = backend.server.calls("pin_location").get(0);
        // Positions 2, 2 and 1 give ids 2/5/9, so position and id differ.
        assertEquals("2/5/9", sent.get("state") + "/" + sent.get("district") + "/" + sent.get("taluka"));
        // After the refusal, the form fragment is still in content_frame and keeps what was typed.
        assertTrue(home.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentOutletDetails);
        assertEquals("Krishna Agro", text(home, R.id.et_outlet_name));

        // Only the mobile number changes and the same GST No. goes through, so the refusal depends
        // on the mobile.
        fill(home, "Krishna Agro", "9822000098", "29AAAPK0001A1Z9");
        assertTrue(Host.idleUntil(() -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Validation stops at the first failing field: a bad email before an empty GST No. and no state. */
    @Test
    public void validationStopsAtFirstFailingField() {
        Activity home = openForm();
        ((EditText) home.findViewById(R.id.et_email)).setText("sai@agro");
        // The email is invalid, GST No. is empty and no state is chosen. Only the email message
        // shows, so email is checked first.
        fill(home, "Sai Agro Centre", "9822000099", "");
        assertEquals("Please Enter Valid Email Id.!", ShadowToast.getTextOfLatestToast());
        // Focus moves to the field that failed.
        assertTrue(home.findViewById(R.id.et_email).isFocused());
        // A failed validation sends nothing to pin_location.
        assertTrue(backend.server.calls("pin_location").isEmpty());
    }

    /** Job 15: edit on a list row prefills the form, selects the stored places, update_pin_location gets the change, sent again after a failure. */
    @Test
    public void editDealerSendsUpdate() {
        // With the third argument "1", dealer enquiry opens the dealer list instead of the form
        // that openForm's "" gives.
        TestHost.logIn("1", "Demo", "1");
        // Marks an IN punch for today (dd-MM-yyyy) in the KRISHIDOOT preferences. Without it, edit
        // offers a punch instead of opening the form.
        RuntimeEnvironment.getApplication().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE).edit()
                .putBoolean("isAttend", true)
                .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_dealer_enquiry);
        RecyclerView list = home.findViewById(R.id.rv_pin_location);
        // Waits until the list rows have arrived from the backend.
        assertTrue(Host.idleUntil(() -> list.getChildCount() > 0, 10000));
        list.getChildAt(0).findViewById(R.id.ll_edit).performClick();
        // Runs the pending fragment change so the form exists before its spinners are read.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner taluka = home.findViewById(R.id.spinner_taluka_name);
        // Waits on the taluka spinner; state and district are then read without waiting.
        assertTrue(Host.idleUntil(() -> "Haveli".equals(String.valueOf(taluka.getSelectedItem())), 10000));
        assertEquals("Maharashtra", ((Spinner) home.findViewById(R.id.spinner_state_name)).getSelectedItem().toString());
        assertEquals("Pune", ((Spinner) home.findViewById(R.id.spinner_dist_name)).getSelectedItem().toString());
        assertEquals("Shree Krishi Kendra", text(home, R.id.et_outlet_name));
        assertEquals("Shop 4, Market Yard Road", text(home, R.id.et_address));
        ((EditText) home.findViewById(R.id.et_remark)).setText("Visited today");
        // With the backend down, the first submit fails with the server-error toast. The form
        // stays open, so the same submit can be tapped again after up().
        backend.down();
        TestHost.tap(home, R.id.btn_submit);
        assertTrue(Host.idleUntil(() -> "Internal server error...!\nPlease try later".equals(ShadowToast.getTextOfLatestToast()), 10000));
        backend.up();
        TestHost.tap(home, R.id.btn_submit);
        assertTrue(Host.idleUntil(() -> "Record Updated Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> sent = backend.server.calls("update_pin_location").get(0);
        assertEquals("1", sent.get("outlet_id"));
        assertEquals("Visited today", sent.get("remark"));
        assertEquals("9822000001", sent.get("mobile_no"));
        // The stored places of outlet 1 all have id 1.
        assertEquals("1/1/1", sent.get("state") + "/" + sent.get("district") + "/" + sent.get("taluka"));
    }

    private static Activity openForm() {
        // An empty third argument makes dealer enquiry open the form directly.
        TestHost.logIn("2", "Office", "");
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_dealer_enquiry);
        Spinner state = home.findViewById(R.id.spinner_state_name);
        // At least three states must be loaded so that choose can select positions 0 to 2.
        assertTrue(Host.idleUntil(() -> state.getCount() > 2, 10000));
        return home;
    }

    private static void choose(Activity home, int spinnerId, int position) {
        Spinner spinner = home.findViewById(spinnerId);
        // Waits until the spinner actually has an item at this position.
        assertTrue(Host.idleUntil(() -> spinner.getCount() > position, 10000));
        spinner.setSelection(position);
        // Waits for layout after the selection, then idles so work posted by the selection runs
        // before the next step.
        assertTrue(Host.idleUntil(() -> !spinner.isLayoutRequested(), 10000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets four fields, with a fixed contact person, and taps submit. Fields set earlier, such as
     * email, are kept.
     */
    private static void fill(Activity home, String shop, String mobile, String gstNo) {
        ((EditText) home.findViewById(R.id.et_outlet_name)).setText(shop);
        ((EditText) home.findViewById(R.id.et_contact_person)).setText("Mahesh Shinde");
        ((EditText) home.findViewById(R.id.et_mobile_no)).setText(mobile);
        ((EditText) home.findViewById(R.id.et_gst_no)).setText(gstNo);
        TestHost.tap(home, R.id.btn_submit);
    }

    private static String text(Activity home, int id) {
        return ((EditText) home.findViewById(id)).getText().toString();
    }
}
