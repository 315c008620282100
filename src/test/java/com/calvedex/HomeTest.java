/*
 * Checks the home activity's drawer, login, logout, attendance punch, back handling and
 * device-info report under Robolectric, against the TestHost.Backend stub and the app's KRISHIDOOT
 * shared preferences. Tests seed login or punch state through TestHost or the prefs and launch the
 * home screen with Host.launch. They act through drawer rows and dialogs, then read labels, row
 * visibility, prefs and the calls the stub recorded. Where an action finishes the activity and
 * restarts it, Host.next supplies the new instance before its labels are read.
 */
package com.calvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final TestHost.Backend backend = new TestHost.Backend();

    /**
     * The same preference file the app writes; tests read login and punch state from it and seed
     * it directly.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("KRISHIDOOT", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Checks that the newest alert shows the given message before pressing Yes, then idles the
     * looper so the click's effects have run.
     */
    private static void answerYes(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains every activity start recorded so far; a permission request is the only start allowed,
     * so any other intent, such as an update flow, fails the test.
     */
    private static void assertNoUpdateStarted(Activity home) {
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", intent.getAction());
        }
    }

    private static void signUp(Activity home, String username, String password) {
        ((EditText) home.findViewById(R.id.et_username)).setText(username);
        ((EditText) home.findViewById(R.id.et_password)).setText(password);
        TestHost.tap(home, R.id.btn_sign_up);
    }

    /**
     * idleUntil's result is ignored so that a timeout still reaches assertEquals, whose failure
     * shows the toast actually seen.
     */
    private static void expectToast(String toast) {
        Host.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Splash opens ActHome with the version and the rows of each login state, and no update flow starts. */
    @Test
    public void startShowsDrawerByLoginState() {
        // Logged out: empty user name, LOGIN label, enquiry row shown, and the punch, farmer and
        // expense rows hidden.
        Activity home = Host.launch();
        assertEquals("", text(home, R.id.tv_navUserName));
        assertEquals("V 1.0", text(home, R.id.tvVersion));
        assertEquals("LOGIN", text(home, R.id.tv_login));
        assertTrue(shown(home, R.id.tr_enquiry));
        assertFalse(shown(home, R.id.tr_in_out) || shown(home, R.id.tr_farmer) || shown(home, R.id.tr_expenses_master));
        assertNoUpdateStarted(home);

        // Seeding a login and launching again gives a second instance showing the name, LOGOUT,
        // the staff rows and IN PUNCH, with the enquiry row hidden.
        TestHost.logIn("1", "Demo Field Officer", "1");
        home = Host.launch();
        assertEquals("Demo Field Officer", text(home, R.id.tv_navUserName));
        assertEquals("LOGOUT", text(home, R.id.tv_login));
        assertFalse(shown(home, R.id.tr_enquiry));
        assertTrue(shown(home, R.id.tr_in_out) && shown(home, R.id.tr_farmer) && shown(home, R.id.tr_expenses_master)
                && shown(home, R.id.tr_dealer_enquiry));
        assertEquals("IN PUNCH", text(home, R.id.tv_in_out));
        assertNoUpdateStarted(home);
    }

    /** Drawer LOGIN, good credentials: the user is stored and ActHome restarts logged in. */
    @Test
    public void logInStoresUserAndRestartsLoggedIn() {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_login);
        signUp(home, "demo", "demo123");
        // A good login finishes this instance; the stub answers with user id 1, which lands in
        // prefs along with is_login yes.
        assertTrue(Host.idleUntil(home::isFinishing, 10000));
        assertEquals("demo", backend.server.calls("user_login").get(0).get("username"));
        assertEquals("yes", prefs().getString("is_login", ""));
        assertEquals("1", prefs().getString("user_id", ""));

        home = Host.next(home);
        assertEquals("Demo Field Officer", text(home, R.id.tv_navUserName));
        assertEquals("LOGOUT", text(home, R.id.tv_login));
    }

    /** Login says which field is empty, and tells an unknown user from a deactivated one. */
    @Test
    public void logInToastsEachRefusal() {
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_login);
        // A username of one space counts as empty; both empty-field refusals happen before any
        // user_login call.
        signUp(home, " ", "demo123");
        expectToast("Please Enter Username");
        signUp(home, "demo", "");
        expectToast("Please Enter Password");
        assertTrue(backend.server.calls("user_login").isEmpty());

        // The deactivated account old and a wrong password get different messages; neither
        // finishes the activity or stores is_login.
        signUp(home, "old", "old123");
        expectToast("Account Activation is required by Admin.!!");
        signUp(home, "demo", "wrong");
        expectToast("Invalid Username or password..!!");
        assertFalse(home.isFinishing());
        assertEquals("", prefs().getString("is_login", ""));
    }

    /** Drawer LOGOUT, confirmed: prefs are cleared and ActHome restarts logged out. */
    @Test
    public void logOutClearsPrefsAndRestartsLoggedOut() {
        TestHost.logIn("1", "Demo Field Officer", "1");
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_login);
        // Confirming logout finishes at once, without idling, and empties the whole prefs file,
        // not only the login keys.
        answerYes("Are you sure to logout?");
        assertTrue(home.isFinishing());
        assertTrue(prefs().getAll().isEmpty());

        home = Host.next(home);
        assertEquals("", text(home, R.id.tv_navUserName));
        assertEquals("LOGIN", text(home, R.id.tv_login));
    }

    /** Drawer IN PUNCH with a fix sends in_out_status 1 and ActHome comes back with OUT PUNCH. */
    @Test
    public void punchInFlipsLabelToOut() {
        TestHost.logIn("1", "Demo Field Officer", "1");
        TestHost.locate(18.5204, 73.8567);
        Activity home = Host.launch();
        TestHost.tap(home, R.id.tr_in_out);
        // The In punch uses the location fix set above; the sent latitude is compared as a number
        // within 1e-6, since its text form is not fixed here.
        answerYes("Are you sure you want to In?");
        assertTrue(Host.idleUntil(home::isFinishing, 10000));
        Map<String, String> punch = backend.server.calls("add_in_out_details").get(0);
        assertEquals("1", punch.get("user_id"));
        assertEquals("1", punch.get("in_out_status"));
        assertEquals(18.5204, Double.parseDouble(punch.get("latitude")), 1e-6);

        home = Host.next(home);
        assertEquals("OUT PUNCH", text(home, R.id.tv_in_out));
    }

    /** A punch-in shows OUT PUNCH only on the day it was stored; another day resets it to IN. */
    @Test
    public void punchStateKeptForTheDayOnly() {
        TestHost.logIn("1", "Demo Field Officer", "1");
        // attend_date is stored as dd-MM-yyyy; a match with today keeps OUT PUNCH.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", today).commit();
        assertEquals("OUT PUNCH", text(Host.launch(), R.id.tv_in_out));

        // A stale date shows IN PUNCH and writes isAttend false; reading with default true proves
        // the value was written, not just absent.
        prefs().edit().putBoolean("isAttend", true).putString("attend_date", "01-01-2000").commit();
        assertEquals("IN PUNCH", text(Host.launch(), R.id.tv_in_out));
        assertFalse(prefs().getBoolean("isAttend", true));
    }

    /** Back pops a drawer screen and restores the title; on home it asks, and Yes finishes. */
    @Test
    public void backPopsThenAsksBeforeExit() {
        Activity home = Host.launch();
        // Opening About Us pushes a screen and sets its title; Back pops it, restoring the app
        // title and leaving an empty back stack, and a second Back on home asks before exiting.
        TestHost.tap(home, R.id.tr_about_us);
        assertEquals("About Us", text(home, R.id.tv_logo));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Krishidoot Bio-Herbals", text(home, R.id.tv_logo));
        assertEquals(0, home.getFragmentManager().getBackStackEntryCount());

        home.onBackPressed();
        answerYes("Are you sure to exit?");
        assertTrue(home.isFinishing());
    }

    /** A logged-in ActHome sends this device's details for its user. */
    @Test
    public void loggedInHomeSendsDeviceDetails() {
        TestHost.logIn("1", "Demo Field Officer", "1");
        Host.launch();
        // The device report goes out after launch with no user action, so the test waits for the
        // call; app_version 1.0 matches the V 1.0 shown in the drawer.
        assertTrue(Host.idleUntil(() -> !backend.server.calls("update_mobile_info").isEmpty(), 10000));
        Map<String, String> info = backend.server.calls("update_mobile_info").get(0);
        assertEquals("1", info.get("user_id"));
        assertEquals("1", info.get("user_type"));
        assertEquals("1.0", info.get("app_version"));
    }
}
