/*
 * Checks sign-in, session renewal and expiry, registration with profile upload, error toasts and
 * the app-update check against a StubServer. Before each test, startServer starts a fresh stub and
 * points NetWorkManager at its URL, and stopServer stops it afterwards. The static helpers are
 * also used by FeatureTest: signIn drives the real login screen, waitFor polls while running the
 * main looper, and find searches view trees such as dialogs and title bars.
 */
package com.lanremex.laxasfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.function.login.activity.NewLoginActivity;
import com.lanremex.laxasfit.function.userinfo.activity.UserInfoActivity;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.network.bean.UserInfoBean;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.stub.FakeBand;
import com.lanremex.laxasfit.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * Replaced before every test; tests read its stored profiles and set its app version directly.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        NetWorkManager.setBaseUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A condition that already holds returns at once. Otherwise this waits up to 100 rounds, each
     * a 50 ms sleep followed by running the main looper, about 5 seconds in all, and the final
     * assert fails the test if the condition never held. The sleep leaves time for work off the
     * main looper, and idle then runs what that work posted.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches depth-first, parent before children, and returns the first match. A null text
     * matches any view of the type, as find(dialog, EditText.class, null) does for the first
     * EditText; a non-null text casts the view to TextView, so the type must then be TextView or a
     * subclass.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        // The loop condition stops at views that are not ViewGroups, so leaves are never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Every account uses the password "secret". Returns the intent the login screen started once
     * it finishes: for a new account the profile screen with isRegister true, for a known one
     * MainActivity, as signInRenewsAndRefusesEmptyFields checks.
     */
    static Intent signIn(String account) throws InterruptedException {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("secret");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void noSessionOnStartOpensSignIn() throws Exception {
        // A profile saved as "{}" must make MainActivity finish, open sign-in with no back button
        // and clear the stored profile to "".
        SpUtils.saveData("key_user_info", "{}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("showBackBtn", true));
        assertEquals("", SpUtils.getData("key_user_info", ""));
    }

    @Test
    public void signInRenewsAndRefusesEmptyFields() throws Exception {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        Intent next = signIn("anna");
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isRegister", false));
        // The authcode from the first sign-in is kept to check that the renewal below replaces it.
        String authcode = (String) SpUtils.getData("key_login_authcode", "");
        assertEquals(MainActivity.class.getName(), signIn("anna").getComponent().getClassName());
        // A last login time of 0 makes the session look old, so building MainActivity must renew
        // it, storing a time above 0 and a different authcode. The 0L default makes getData return
        // a Long, which the cast relies on.
        SpUtils.saveData("key_last_login_time", 0L);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> (long) SpUtils.getData("key_last_login_time", 0L) > 0);
        assertFalse(authcode.equals(SpUtils.getData("key_login_authcode", "")));
    }

    @Test
    public void registrationUploadsTheProfile() throws Exception {
        signIn("bert");
        FakeBand band = FeatureTest.band();
        band.send(0x04, 0x02, (byte) 1);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent().putExtra("isRegister", true)).setup().get();
        info.findViewById(R.id.user_info_nick_rl).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(dialog, EditText.class, null)).setText("ab");
        // "ab" must be refused with nick_name_input_hint while the same dialog stays usable, so
        // its EditText is found again and given "Bertie".
        find(dialog, TextView.class, "OK").performClick();
        assertEquals(info.getString(R.string.nick_name_input_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) find(dialog, EditText.class, null)).setText("Bertie");
        find(dialog, TextView.class, "OK").performClick();
        info.findViewById(R.id.user_info_unit_rl).performClick();
        // Item 1 is picked in both the unit and the temperature-unit lists; the uploaded profile
        // must then hold institution 2 and temperature 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        info.findViewById(R.id.user_info_temperature_unit_rl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The main looper is run once after the two list choices. The height and weight dialogs
        // are then confirmed with OK without changing their values.
        shadowOf(Looper.getMainLooper()).idle();
        for (int row : new int[]{R.id.user_info_height_rl, R.id.user_info_weight_rl}) {
            info.findViewById(row).performClick();
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "OK").performClick();
        }
        // Saving is the OK in the title bar. The screen must finish, leaving the nickname in the
        // stored profile and task "2" not received.
        find(info.findViewById(R.id.tb_title), TextView.class, "OK").performClick();
        waitFor(info::isFinishing);
        UserInfoBean saved = SpUtils.getShareData("key_user_info", UserInfoBean.class);
        assertEquals("Bertie", saved.getNickname());
        assertFalse(AppConfig.getInstance().isTaskReceive("2"));
        // The profile is looked up by the user id the sign-in stored. The string itself is the
        // assertion message, so a failure prints it.
        String stored = server.profileByUid.get((String) SpUtils.getData("key_user_id", ""));
        assertTrue(stored, stored.contains("\"institution\":2") && stored.contains("\"temperature\":2"));
        BandTest.idle(1);
        // Both frames are compared whole against what the band recorded.
        assertTrue(band.hasWritten(BandTest.frame("AB0101050114426E02")));
        assertTrue(band.hasWritten(BandTest.frame("AB010206426572746965")));
        assertEquals(MainActivity.class.getName(), shadowOf((Activity) info).getNextStartedActivity().getComponent().getClassName());
        UserInfoActivity edit = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "Bertie".equals(((TextView) edit.findViewById(R.id.user_info_nick_Tv)).getText().toString()));
        // The same height shows as 168cm under device unit 1 below; after item 1 it shows as 66
        // inches, since 168 / 2.54 is about 66.1.
        assertEquals("66" + edit.getString(R.string.unit_inch), ((TextView) edit.findViewById(R.id.user_info_height_tv)).getText().toString());
        // The device unit decides, whatever unit the cached profile has.
        SpUtils.saveData("key_device_unit", 1);
        UserInfoActivity metric = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "168cm".equals(((TextView) metric.findViewById(R.id.user_info_height_tv)).getText().toString()));
        // Here the cached profile is set to institution 1 while the device unit is 2, and the
        // height must still show in inches, the reverse of the case above.
        saved.setInstitution(1);
        SpUtils.saveJsonData("key_user_info", saved);
        SpUtils.saveData("key_device_unit", 2);
        UserInfoActivity imperial = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> "66in".equals(((TextView) imperial.findViewById(R.id.user_info_height_tv)).getText().toString()));
    }

    @Test
    public void aSessionWithoutAuthcodeOpensSignIn() throws Exception {
        // A login time of now with a 7200 expiry looks current, yet with no authcode stored
        // MainActivity must send the user to sign-in. The intent is read without waiting, so this
        // must happen during setup.
        SpUtils.saveData("key_last_login_time", System.currentTimeMillis());
        SpUtils.saveData("key_login_expire_time", 7200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("showBackBtn", true));
    }

    @Test
    public void serverAndNetworkErrorsAreShown() throws Exception {
        Robolectric.buildActivity(UserInfoActivity.class).setup();
        // The first screen runs with no one signed in and must show the literal text "not signed
        // in". The second points the app at localhost port 1, where no server is expected, and
        // must show net_error.
        waitFor(() -> "not signed in".equals(ShadowToast.getTextOfLatestToast()));
        NetWorkManager.setBaseUrl("http://localhost:1/");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> info.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedUpdateCheckIsRetriedAndANewerAppOffered() throws Exception {
        signIn("carl");
        // The first check runs while the base URL points at an unreachable port, so no dialog
        // exists right after setup. After the URL is restored, each poll runs BandTest.idle(10),
        // and a retried check must bring up a dialog naming version 99.0.
        server.appVersion = "99.0";
        NetWorkManager.setBaseUrl("http://localhost:1/");
        Robolectric.buildActivity(MainActivity.class).setup();
        NetWorkManager.setBaseUrl(server.url());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> {
            BandTest.idle(10);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("99.0"));
    }
}
