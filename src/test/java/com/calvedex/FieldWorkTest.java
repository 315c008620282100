/*
 * Drives the farmer registration and expense screens end to end under Robolectric, against a stub
 * backend held by the TestHost.Backend rule, which can be switched down and up and records each
 * call's form fields by action name. Each test opens a screen through its drawer row, types into
 * fields and moves spinners with the helpers below, and taps submit. It then advances the main
 * looper until a toast or a recorded call appears. The field helpers look views up in the screen
 * that openFarmer or openExpense opened, so one of those must run first; the crop helpers also
 * need the crop list already laid out.
 */
package com.calvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldWorkTest {

    /**
     * A fresh stub backend for each test; backend.down() and backend.up() switch it between
     * failing and answering, and server.calls(action) gives the list of recorded parameter maps
     * for that action.
     */
    @Rule
    public final TestHost.Backend backend = new TestHost.Backend();

    @Before
    public void setUp() {
        // Every test starts logged in as user id 1; expenseReachesBackend checks that this id
        // comes back as user_id.
        TestHost.logIn("1", "Demo Field Officer", "1");
    }

    /**
     * setText fires the field's text watchers at once, so totals computed from the fields can be
     * read straight after, as expenseTotalsFollowTheFields does without idling.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static void pick(View parent, int id, int position) {
        ((Spinner) parent.findViewById(id)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper rather than run inside
        // setSelection, so the looper is advanced 100 ms of fake time before the next step reads
        // anything the selection changed, such as the district list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so asking for a
     * position past the bound rows ends in a NullPointerException here.
     */
    private static View row(Activity home, int position) {
        RecyclerView crops = home.findViewById(R.id.rvfarmercrop);
        return crops.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts rows through the adapter rather than child views, so an added or deleted row counts
     * as soon as the adapter changes.
     */
    private static int rows(Activity home) {
        return ((RecyclerView) home.findViewById(R.id.rvfarmercrop)).getAdapter().getItemCount();
    }

    /**
     * Fills one crop row: crop spinner at the given position, irrigation at 1, product at 2, then
     * the acre text and Urea as product used. The farmer test's expected grid entry 3/1/2/2.5/Urea
     * follows from fillCrop(home, 0, 3, "2.5"), the sent ids equalling these positions in the stub
     * lists.
     */
    private static void fillCrop(Activity home, int position, int crop, String acre) throws InterruptedException {
        View row = row(home, position);
        pick(row, R.id.spinner_crop, crop);
        pick(row, R.id.spinner_irrigation, 1);
        pick(row, R.id.spinner_product, 2);
        type(row, R.id.et_acre, acre);
        type(row, R.id.et_product_used, "Urea");
        // Pauses the test thread for 300 ms of real time, unlike pick, which only advances the
        // main looper's fake clock.
        Thread.sleep(300);
    }

    /**
     * Sets a location fix of 18.5204, 73.8567 before launch, which the farmer test later finds
     * sent as latitude. It then opens the form and waits up to 20 s until the state, category and
     * first-row crop spinners hold 3, 4 and 5 entries, the sizes of the stub lists once loaded.
     */
    private static Activity openFarmer() {
        TestHost.locate(18.5204, 73.8567);
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_farmer);
        Spinner state = home.findViewById(R.id.spinner_state_name);
        Spinner category = home.findViewById(R.id.spinner_spicial_person_cate);
        assertTrue(Host.idleUntil(() -> state.getCount() == 3 && category.getCount() == 4
                && ((Spinner) row(home, 0).findViewById(R.id.spinner_crop)).getCount() == 5, 20000));
        return home;
    }

    /**
     * The picks are positions 1, 1, 2 and 3, which the farmer test expects back as
     * state/district/taluka/category 1/1/2/3.
     */
    private static void fillFarmer(Activity home) {
        View form = home.findViewById(R.id.xml_farmer_registration);
        type(form, R.id.et_farmer_name, "Ramesh Patil");
        type(form, R.id.et_address, "Near Temple");
        type(form, R.id.et_mobile_no, "9876543210");
        type(form, R.id.et_village, "Loni");
        pick(form, R.id.spinner_state_name, 1);
        // Picking a state loads its districts, so the district spinner is waited for (4 entries)
        // before a district is picked; taluka is then picked without waiting.
        Spinner district = home.findViewById(R.id.spinner_dist_name);
        assertTrue(Host.idleUntil(() -> district.getCount() == 4, 10000));
        pick(form, R.id.spinner_dist_name, 1);
        pick(form, R.id.spinner_taluka_name, 2);
        pick(form, R.id.spinner_spicial_person_cate, 3);
    }

    /** Types a trip to Baramati with these kilometres and travel amount ("" leaves it empty) into the expense form. */
    private static View fillTrip(Activity home, String starting, String closing, String travel) {
        // All trip fields sit under the expense screen's coordinator layout.
        View form = home.findViewById(R.id.coordinatorLayout);
        type(form, R.id.et_starting_kilometer, starting);
        type(form, R.id.et_visited_place, "Baramati");
        type(form, R.id.et_closing_kilometer, closing);
        type(form, R.id.et_travaling_amount, travel);
        return form;
    }

    /**
     * Unlike openFarmer, no location fix is set before launch.
     */
    private static Activity openExpense() {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_expenses_master);
        return home;
    }

    /** Farmer: the drawer opens the form, and a filled form with one crop row reaches add_farmer_details, sent again after a failure. */
    @Test
    public void farmerRegistrationReachesBackend() throws Exception {
        Activity home = openFarmer();
        fillFarmer(home);
        fillCrop(home, 0, 3, "2.5");
        // The first submit runs with the backend down and must show the server-error toast; the
        // second, with it back up, must show success before the recorded call is read.
        backend.down();
        TestHost.tap(home, R.id.btn_submit);
        assertTrue(Host.idleUntil(() -> "Internal server error...!\nPlease try later".equals(ShadowToast.getTextOfLatestToast()), 10000));
        backend.up();
        TestHost.tap(home, R.id.btn_submit);

        assertTrue(Host.idleUntil(() -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> sent = backend.server.calls("add_farmer_details").get(0);
        assertEquals("Ramesh Patil", sent.get("fld_farmer_name"));
        assertEquals("9876543210", sent.get("fld_mobile_no"));
        assertEquals("1/1/2/3", sent.get("state") + "/" + sent.get("district") + "/" + sent.get("taluka") + "/" + sent.get("fld_category_id"));
        assertEquals("2.5", sent.get("fld_total_acre"));
        assertEquals("18.5204", sent.get("latitude"));
        // The crop rows travel as a JSON array string in jsonStringGridData, one object per row
        // with crop, irrigation (fld_id), product, acre and product-used fields.
        JSONArray grid = new JSONArray(sent.get("jsonStringGridData"));
        assertEquals(1, grid.length());
        assertEquals("3/1/2/2.5/Urea", grid.getJSONObject(0).getString("fld_crop_id") + "/" + grid.getJSONObject(0).getString("fld_id")
                + "/" + grid.getJSONObject(0).getString("fld_product_id") + "/" + grid.getJSONObject(0).getString("fld_acre")
                + "/" + grid.getJSONObject(0).getString("fld_product_used"));
    }

    /** Crop rows: an incomplete row can't add another; a complete one can; deleting it leaves the other row, which is sent. */
    @Test
    public void cropRowsAddDeleteAndRefuseIncomplete() throws Exception {
        Activity home = openFarmer();
        fillFarmer(home);
        // With no crop chosen, submit is refused before any request, and the row's add button is
        // refused too, leaving one row.
        TestHost.tap(home, R.id.btn_submit);
        assertEquals("Please Select Valid Crop Details.", ShadowToast.getTextOfLatestToast());
        row(home, 0).findViewById(R.id.llAdd).performClick();
        assertEquals("Please Select Crop", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(home));

        // Once row 0 is complete, add appends a second row; the first row then shows delete and
        // the new last row shows add.
        fillCrop(home, 0, 1, "1");
        row(home, 0).findViewById(R.id.llAdd).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, rows(home));
        assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.llDelete).getVisibility());
        assertEquals(View.VISIBLE, row(home, 1).findViewById(R.id.llAdd).getVisibility());

        // Row 1 gets crop 4 with 3 acres. Deleting row 0 (crop 1, 1 acre) leaves only that row, so
        // the grid holds one entry with crop id 4, and the typed 3 comes back as total acre 3.0.
        fillCrop(home, 1, 4, "3");
        row(home, 0).findViewById(R.id.llDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows(home));
        TestHost.tap(home, R.id.btn_submit);

        // Waits on the recorded call rather than a toast, so the check does not depend on the
        // reply text.
        assertTrue(Host.idleUntil(() -> backend.server.calls("add_farmer_details").size() == 1, 10000));
        Map<String, String> sent = backend.server.calls("add_farmer_details").get(0);
        JSONArray grid = new JSONArray(sent.get("jsonStringGridData"));
        assertEquals(1, grid.length());
        assertEquals("4", grid.getJSONObject(0).getString("fld_crop_id"));
        assertEquals("3.0", sent.get("fld_total_acre"));
    }

    /** Farmer validation: a short mobile number stops the submit with its message. */
    @Test
    public void farmerValidationStopsAtShortMobile() {
        Activity home = openFarmer();
        fillFarmer(home);
        // Only the mobile number is made short (five digits); the refusal toast is read right
        // after the tap, and no add_farmer_details call may have been recorded.
        type(home.findViewById(R.id.xml_farmer_registration), R.id.et_mobile_no, "98765");
        TestHost.tap(home, R.id.btn_submit);
        assertEquals("Please Enter Valid Mobile No.", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.calls("add_farmer_details").isEmpty());
    }

    /** Expense: the drawer opens the form, and a filled form reaches add_expense_details with today's date and totals. */
    @Test
    public void expenseReachesBackend() {
        Activity home = openExpense();
        // Starting 1200.4 and closing 1250 differ by 49.6, which is expected to be sent as
        // total_kilometer 50. Travel 120.6 plus DA 30 gives 150.6, expected as total_amount 151,
        // and the untouched other expenses go as 0.
        View form = fillTrip(home, "1200.4", "1250", "120.6");
        type(form, R.id.et_da_allowances, "30");
        TestHost.tap(home, R.id.bt_submit);

        assertTrue(Host.idleUntil(() -> "Record Inserted Successfully.!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Map<String, String> sent = backend.server.calls("add_expense_details").get(0);
        // The date field defaults to today and is sent as yyyy-MM-dd, although the picker test
        // shows it displayed as dd-MM-yyyy with the weekday.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), sent.get("expenses_date"));
        assertEquals("1", sent.get("user_id"));
        assertEquals("Baramati", sent.get("visited_place"));
        assertEquals("50", sent.get("total_kilometer"));
        assertEquals("120.6", sent.get("travaling_amount"));
        assertEquals("0", sent.get("other_expenses"));
        assertEquals("151", sent.get("total_amount"));
    }

    /** Expense: an empty travel amount is sent as 0 with the other amounts. */
    @Test
    public void expenseWithoutTravelAmountSendsZero() {
        Activity home = openExpense();
        // An empty travel amount is sent as 0 and adds nothing, so the total equals the 30 DA.
        View form = fillTrip(home, "1200", "1250", "");
        type(form, R.id.et_da_allowances, "30");
        TestHost.tap(home, R.id.bt_submit);

        assertTrue(Host.idleUntil(() -> backend.server.calls("add_expense_details").size() == 1, 10000));
        Map<String, String> sent = backend.server.calls("add_expense_details").get(0);
        assertEquals("0/30/30", sent.get("travaling_amount") + "/" + sent.get("da_expense") + "/" + sent.get("total_amount"));
    }

    /** Expense: a reply that comes after the screen is gone, as after a rotation, is dropped. */
    @Test
    public void expenseReplyAfterScreenIsGoneIsDropped() {
        Activity home = openExpense();
        fillTrip(home, "1200", "1250", "100");
        // The click is made and the screen popped at once, while the request is still pending, so
        // its reply arrives after the screen is gone. The test passes if the loading dialog is
        // dismissed and exactly one call was recorded.
        home.findViewById(R.id.bt_submit).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        home.getFragmentManager().popBackStackImmediate();

        assertTrue(Host.idleUntil(() -> !loading.isShowing(), 10000));
        assertEquals(1, backend.server.calls("add_expense_details").size());
    }

    /** Expense totals: kilometres are closing minus starting; the amount is the running sum of all seven fields. */
    @Test
    public void expenseTotalsFollowTheFields() {
        Activity home = openExpense();
        View form = home.findViewById(R.id.coordinatorLayout);
        TextView kilometres = home.findViewById(R.id.tv_total_kilometer);
        TextView amount = home.findViewById(R.id.tv_total_amount);
        type(form, R.id.et_starting_kilometer, "1000");
        type(form, R.id.et_closing_kilometer, "1085");
        // Kilometres update as the text is set: 1085 - 1000 = 85.
        assertEquals("85", kilometres.getText().toString());
        // Setting 1 << i into the seven fields gives 1, 2, 4, 8, 16, 32 and 64, so each field's
        // share of the sum can be told apart. All seven give 127, and clearing petrol, the fourth
        // field (8), leaves 119.
        int[] fields = {R.id.et_travaling_amount, R.id.et_da_allowances, R.id.et_lodging_expenses, R.id.et_petrol_allowances,
                R.id.et_vehicle_maintenance_allowances, R.id.et_miscellaneous_allowances, R.id.et_other_expenses};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], String.valueOf(1 << i));
        }
        assertEquals("127", amount.getText().toString());
        type(form, R.id.et_petrol_allowances, "");
        assertEquals("119", amount.getText().toString());
    }

    /** Expense date picker: the earliest day offered is two days back, and a pick shows in the date field. */
    @Test
    public void expenseDatePickerStartsTwoDaysBack() {
        Activity home = openExpense();
        TestHost.tap(home, R.id.tv_expenses_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The expected minimum is today minus two days, compared as formatted day text rather than
        // milliseconds, so the time of day does not matter.
        Calendar earliest = Calendar.getInstance();
        earliest.add(Calendar.DAY_OF_YEAR, -2);
        SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy EEEE");
        assertEquals(day.format(earliest.getTime()), day.format(picker.getDatePicker().getMinDate()));

        // Picking that earliest day and pressing the positive button writes it into the field in
        // dd-MM-yyyy EEEE form.
        picker.updateDate(earliest.get(Calendar.YEAR), earliest.get(Calendar.MONTH), earliest.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(day.format(earliest.getTime()), ((TextView) home.findViewById(R.id.tv_expenses_date)).getText().toString());
    }

    /** Expense validation: closing kilometres below starting stop the submit with its message. */
    @Test
    public void expenseValidationStopsAtClosingBelowStarting() {
        Activity home = openExpense();
        // Closing 1200 below starting 1250 must be refused with a toast and no recorded call.
        fillTrip(home, "1250", "1200", "100");
        TestHost.tap(home, R.id.bt_submit);
        assertEquals("Closing KM cannot be less than Starting KM", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.calls("add_expense_details").isEmpty());
    }
}
