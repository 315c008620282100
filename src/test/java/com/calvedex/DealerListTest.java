/*
 * Robolectric tests cover the dealer list screen and every path leading off it. Most tests start
 * from dealerList, which logs in a field officer and sets a fix and the punch state. It then
 * launches the app, opens dealer enquiry and waits until the rows match NEAR. The shown and row
 * helpers read the screen through content_frame's fragment and the RecyclerView's laid-out
 * children, while names reads their tv_name texts. The Backend rule's server records each call by
 * endpoint name, so tests can check what was sent. startedHome drains the activity intents started
 * so far and reports whether ActHome was among them.
 */
package com.calvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvedex.making.activity.ActHome;
import com.calvedex.making.fragment.FragmentAddRemark;
import com.calvedex.making.fragment.FragmentOutletDetails;
import com.calvedex.making.fragment.FragmentPinLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Drawing runs in the default mode, except for the one test that needs real view sizes and asks
 * for NATIVE itself.
 */
@RunWith(RobolectricTestRunner.class)
public class DealerListTest {

    /**
     * The names of the visible rows, in order, expected for the fix that dealerList sets.
     */
    private static final List<String> NEAR = Arrays.asList("Shree Krishi Kendra", "Kisan Agro Agency", "Green Field Traders");

    @Rule
    public final TestHost.Backend backend = new TestHost.Backend();

    /** Dealer enquiry: office users get the dealer form; officers pass the location gate to the dealer list. */
    @Test
    public void dealerEnquiryOpensFormOrListBehindLocationGate() {
        TestHost.logIn("2", "Office User", "");
        Activity office = Host.launch();
        TestHost.tap(office, R.id.tr_dealer_enquiry);
        assertTrue(shown(office) instanceof FragmentOutletDetails);

        TestHost.logIn("1", "Demo Field Officer", "1");
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_dealer_enquiry);
        // No fix has been set yet, so the tap shows this dialog and puts no fragment into
        // content_frame.
        assertEquals("Please allow location permission from setting and try again..!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, shown(home));

        TestHost.locate(18.5204, 73.8567);
        TestHost.tap(home, R.id.tr_dealer_enquiry);
        assertTrue(shown(home) instanceof FragmentPinLocation);
        // Once a fix exists, the same tap opens the list fragment, which then loads the three
        // dealers.
        assertTrue(Host.idleUntil(() -> names(home).equals(NEAR), 10000));
    }

    /** Dealer list: dealers near the fix, nearest first, and refresh, shown with a size a tap can hit, loads them again; offline it clears them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dealerListShowsDealersNearTheFixAndRefreshes() {
        Activity home = dealerList(false);
        assertEquals("DEALER LIST", ((TextView) home.findViewById(R.id.tv_logo)).getText().toString());
        assertEquals("Ramesh Patil", ((TextView) row(home, 0).findViewById(R.id.tv_owner)).getText().toString());
        // The first getNearByOutlets call carries the user id and the fix set in dealerList.
        Map<String, String> call = backend.server.calls("getNearByOutlets").get(0);
        assertEquals(Arrays.asList("1", "18.5204", "73.8567"),
                Arrays.asList(call.get("user_id"), call.get("latitude"), call.get("longitude")));

        View refresh = home.findViewById(R.id.imgRefresh);
        // A non-zero width and height need real layout, which is why this test runs in NATIVE
        // graphics mode.
        assertTrue(refresh.isShown() && refresh.getWidth() > 0 && refresh.getHeight() > 0);
        TestHost.tap(home, R.id.imgRefresh);
        // Requiring two calls proves the refresh made a new request rather than keeping the old
        // rows.
        assertTrue(Host.idleUntil(() -> backend.server.calls("getNearByOutlets").size() == 2 && names(home).equals(NEAR), 10000));
        assertEquals("18.5204", backend.server.calls("getNearByOutlets").get(1).get("latitude"));

        // A null active network makes the device offline. The next refresh clears the rows at
        // once, so no idling is needed before checking.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestHost.tap(home, R.id.imgRefresh);
        assertEquals(new ArrayList<>(), names(home));
    }

    /** Remarks: an empty remark is refused, a failed send can be sent again, a remark reaches add_remark and is listed when the screen opens again. */
    @Test
    public void remarkIsValidatedSentAndListed() {
        Activity home = dealerList(true);
        row(home, 0).findViewById(R.id.ll_add_remark).performClick();
        // Outlet 1 has no remarks yet, so opening the remark screen shows this toast.
        assertTrue(Host.idleUntil(() -> "No record found..!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(shown(home) instanceof FragmentAddRemark);
        assertEquals("1", backend.server.calls("remark_list").get(0).get("outlet_id"));

        TestHost.tap(home, R.id.btn_submit);
        // The empty remark is refused locally, and add_remark stays unused.
        assertEquals("Please Enter Remark..!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.calls("add_remark").isEmpty());

        ((EditText) home.findViewById(R.id.et_remark)).setText("Stock checked");
        // The failed send leaves the submit button enabled, so the same remark can be sent again
        // after up().
        backend.down();
        TestHost.tap(home, R.id.btn_submit);
        assertTrue(Host.idleUntil(() -> "Internal Server Error, \n Please Try Again..!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(home.findViewById(R.id.btn_submit).isEnabled());
        backend.up();
        TestHost.tap(home, R.id.btn_submit);
        // A successful send returns to the list and reloads it.
        assertTrue(Host.idleUntil(() -> shown(home) instanceof FragmentPinLocation && names(home).equals(NEAR), 10000));
        Map<String, String> call = backend.server.calls("add_remark").get(0);
        assertEquals(Arrays.asList("1", "1", "Stock checked", "18.5204", "73.8567"), Arrays.asList(call.get("user_id"),
                call.get("outlet_id"), call.get("remark"), call.get("latitude"), call.get("longitude")));

        // Reopening the remark screen lists the saved remark under the name given to logIn.
        row(home, 0).findViewById(R.id.ll_add_remark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView remarks = home.findViewById(R.id.rv_remark);
        assertTrue(Host.idleUntil(() -> remarks.getChildCount() == 1, 10000));
        assertEquals("Demo Field Officer", ((TextView) remarks.getChildAt(0).findViewById(R.id.tv_emp_name)).getText().toString());
        assertEquals("Stock checked", ((TextView) remarks.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
    }

    /** The search keeps rows whose dealer or owner name holds the text, in any case; clearing it shows all. */
    @Test
    public void searchMatchesDealerNameOrOwner() {
        Activity home = dealerList(false);
        // Lowercase "krishi" matches "Shree Krishi Kendra", so the match ignores case.
        search(home, "krishi", Arrays.asList("Shree Krishi Kendra"));
        // No dealer name contains "kale", so the row kept here must match on its owner name.
        search(home, "KALE", Arrays.asList("Green Field Traders"));
        // No match leaves no rows and shows the no-dealer toast.
        search(home, "Nobody", new ArrayList<>());
        assertEquals("No Dealer Found.!", ShadowToast.getTextOfLatestToast());
        // Clearing the text brings back all three rows in their original order.
        search(home, "", NEAR);
    }

    /** Only rows within definedRadius (300 m) show the pin and open the remark screen. */
    @Test
    public void remarkOnlyOnRowsWithinDefinedRadius() {
        Activity home = dealerList(true);
        List<Integer> pins = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            pins.add(row(home, i).findViewById(R.id.imgPinLocation).getVisibility());
        }
        // The third row lies outside the radius, so its pin is gone.
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), pins);

        row(home, 2).findViewById(R.id.ll_add_remark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping remark on the out-of-radius row stays on the list.
        assertTrue(shown(home) instanceof FragmentPinLocation);

        row(home, 1).findViewById(R.id.ll_add_remark).performClick();
        assertTrue(Host.idleUntil(() -> !backend.server.calls("remark_list").isEmpty(), 10000));
        assertTrue(shown(home) instanceof FragmentAddRemark);
        // The first remark_list call is for outlet 2, so the tap on the third row sent no call at
        // all.
        assertEquals("2", backend.server.calls("remark_list").get(0).get("outlet_id"));
    }

    /** Without an IN punch, edit, new dealer and remark each offer one and open nothing. */
    @Test
    public void editPinAndRemarkOfferInPunchFirst() {
        // Not punched in, so every action below must offer an IN punch first.
        Activity home = dealerList(false);
        View[] actions = {row(home, 0).findViewById(R.id.ll_edit), home.findViewById(R.id.tv_pin_location),
                row(home, 0).findViewById(R.id.ll_add_remark)};
        for (View action : actions) {
            // The previous dialog is kept so assertNotSame can prove that each click opened a new
            // one.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            action.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(before, offer);
            assertTrue(shadowOf(offer).getMessage().toString().contains("done IN Punch, Do it Now?"));
            offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shown(home) instanceof FragmentPinLocation);
        }
        assertTrue(backend.server.calls("add_in_out_details").isEmpty());
    }

    /** The punch offered by the list reaches add_in_out_details as IN, after which edit opens the dealer form. */
    @Test
    public void inPunchFromDealerListReachesBackendThenEditOpensForm() {
        Activity home = dealerList(false);
        row(home, 0).findViewById(R.id.ll_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the offer sends the punch.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.idleUntil(() -> "Record Submitted Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> call = backend.server.calls("add_in_out_details").get(0);
        // in_out_status "1" is what the IN punch sends, together with the current fix.
        assertEquals(Arrays.asList("1", "1", "18.5204", "73.8567"), Arrays.asList(call.get("user_id"),
                call.get("in_out_status"), call.get("latitude"), call.get("longitude")));
        // After the IN punch, the punch label switches to OUT PUNCH.
        assertEquals("OUT PUNCH", ((TextView) home.findViewById(R.id.tv_in_out)).getText().toString());

        row(home, 0).findViewById(R.id.ll_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof FragmentOutletDetails);
        // The form receives the outlet id of row 0 as the fld_outlet_id argument.
        assertEquals("1", shown(home).getArguments().getString("fld_outlet_id"));
    }

    /** The remark screen stays where the list was loaded and goes home when opened over 300 m from there. */
    @Test
    public void remarkScreenLeavesWhenOver300mFromWhereItWasOpened() {
        Activity home = dealerList(true);
        row(home, 0).findViewById(R.id.ll_add_remark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof FragmentAddRemark);
        // Opening the screen at the fix where the list was loaded starts no ActHome.
        assertFalse(startedHome(home));

        home.onBackPressed();
        assertTrue(Host.idleUntil(() -> shown(home) instanceof FragmentPinLocation && names(home).equals(NEAR), 10000));
        // Latitude 0.01 degrees further north is about 1.1 km, well over the 300 m limit.
        TestHost.locate(18.5304, 73.8567);
        row(home, 0).findViewById(R.id.ll_add_remark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(startedHome(home));
    }

    private Activity dealerList(boolean punchedIn) {
        TestHost.logIn("1", "Demo Field Officer", "1");
        TestHost.locate(18.5204, 73.8567);
        RuntimeEnvironment.getApplication().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE).edit()
                .putBoolean("isAttend", punchedIn)
                .putString("attend_date", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).commit();
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_dealer_enquiry);
        assertTrue(Host.idleUntil(() -> names(home).equals(NEAR), 10000));
        return home;
    }

    /**
     * Sets the search text. The idleUntil result is ignored so that the assertEquals below reports
     * the actual rows on failure.
     */
    private void search(Activity home, String text, List<String> expected) {
        ((EditText) home.findViewById(R.id.atv_dealer_name)).setText(text);
        Host.idleUntil(() -> names(home).equals(expected), 5000);
        assertEquals(expected, names(home));
    }

    private static Fragment shown(Activity home) {
        return home.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Indexes the RecyclerView's laid-out children, so only rows currently on screen can be
     * reached.
     */
    private static View row(Activity home, int position) {
        return ((RecyclerView) home.findViewById(R.id.rv_pin_location)).getChildAt(position);
    }

    /**
     * Returns an empty list when no rv_pin_location is in the hierarchy, for example while another
     * fragment is shown.
     */
    private static List<String> names(Activity home) {
        List<String> names = new ArrayList<>();
        RecyclerView list = home.findViewById(R.id.rv_pin_location);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static boolean startedHome(Activity home) {
        boolean started = false;
        // getNextStartedActivity removes each intent it returns, so the loop ends. Intents read
        // here are no longer available to later checks.
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
            started |= intent.getComponent() != null && intent.getComponent().getClassName().equals(ActHome.class.getName());
        }
        return started;
    }
}
