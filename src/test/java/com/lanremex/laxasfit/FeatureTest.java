/*
 * Runs the app's main user flows end to end under Robolectric: heart-rate measurement and its
 * history, the editable home card order, the night-mode skin switch, the profile on the sport page
 * and the agreement web page, contact sync to the band, and a firmware update offered by the
 * server and sent to the band. Tests that need a band call band(), which grants permissions and
 * connects a FakeBand through BandTest. They then cast the last collected activity to
 * MainActivity, so they rely on the connection leaving it on top. App writes are checked as whole
 * byte arrays, and the firmware test points NetWorkManager at a StubServer and signs in with
 * ServerTest's helpers.
 */
package com.lanremex.laxasfit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.reflect.TypeToken;
import com.lanremex.laxasfit.appstatus.AppStatusHelper;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.SettingIssuedUtils;
import com.lanremex.laxasfit.ble.SportIssuedUtil;
import com.lanremex.laxasfit.ble.enums.DataType;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.lanremex.laxasfit.function.device.DeviceOtaActivity;
import com.lanremex.laxasfit.function.home.activity.EditCardActivity;
import com.lanremex.laxasfit.function.home.activity.HrMeasureActivity;
import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.function.home.fragment.newHistory.HistoryOfHrActivity;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.stub.FakeBand;
import com.lanremex.laxasfit.stub.StubServer;
import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;
import com.ys.module.utils.ActivityCollectorUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    /**
     * Shared with ServerTest. The permissions are granted on the application shadow before
     * BandTest.connected runs, so location and Bluetooth scan and connect are already allowed when
     * the connection is made.
     */
    static FakeBand band() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        return BandTest.connected(false);
    }

    /**
     * Starts a measurement with the toggle and feeds readings and then a refusal from the band. It
     * then checks the stored history and the heart-rate card on the main pager, whose click must
     * lead back to the measuring screen.
     */
    @Test
    public void measuresStoresAndListsHeartRate() {
        FakeBand band = band();
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        HrMeasureActivity hr = Robolectric.buildActivity(HrMeasureActivity.class).setup().get();
        TextView result = hr.findViewById(R.id.home_hr_measure_result_tv);
        Button toggle = hr.findViewById(R.id.toggle_hr);
        // The placeholder -- is expected before any reading has arrived.
        assertEquals("--", result.getText().toString());
        toggle.performClick();
        BandTest.idle(1);
        // hasWritten compares whole frames, so the app must have written exactly the bytes
        // SettingIssuedUtils.switchHeart(true) builds, with nothing added or missing.
        assertTrue(band.hasWritten(SettingIssuedUtils.switchHeart(true)));
        // Each FakeBand.send only posts its frame to the main looper, so both frames reach the app
        // in order when the looper next runs; with 72 then 75 the result view is expected to end
        // on 75, not 72.
        band.send(0x03, 0x02, (byte) 72);
        band.send(0x03, 0x02, (byte) 75);
        BandTest.idle(1);
        assertEquals("75", result.getText().toString());
        // Once readings have come in, the toggle is expected to show the start text again.
        assertEquals(hr.getString(R.string.text_start), toggle.getText().toString());
        assertTrue(!AppConfig.getInstance().isTaskReceive("7"));
        // A second start is answered by the band with frame 0x02 0x03 instead of a reading, and
        // the app must show cannot_measure as its latest toast.
        toggle.performClick();
        band.send(0x02, 0x03);
        BandTest.idle(1);
        assertEquals(hr.getString(R.string.cannot_measure), ShadowToast.getTextOfLatestToast());
        // The history screen is built fresh, so it shows what was stored; it must list two rows
        // with the 75 bpm reading first.
        ListView history = Robolectric.buildActivity(HistoryOfHrActivity.class).setup().get().findViewById(R.id.hr_history_lv);
        assertEquals(2, history.getAdapter().getCount());
        assertTrue(history.getAdapter().getItem(0).toString().endsWith("75 bpm"));
        ((ViewPager) main.findViewById(R.id.main_container_vp)).setCurrentItem(1);
        // Page 1, selected just above, must show the latest reading through the data_hr_text
        // format on the MainActivity that was running all along.
        assertEquals(main.getString(R.string.data_hr_text, "75"), ((TextView) main.findViewById(R.id.data_hr_tv)).getText().toString());
        // getNextStartedActivity takes from a queue of started intents, so clearing it first makes
        // the check below see only what the card click starts, not intents queued earlier in the
        // test.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.data_hr_tv).performClick();
        assertEquals(HrMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Edits the saved order in EditCardActivity while a MainActivity built earlier stays alive, so
     * the home grid must follow the saved order without being rebuilt.
     */
    @Test
    public void cardOrderIsEditedAndShownOnTheHomePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The order is saved before EditCardActivity is built so that it loads [0, 2, 5].
        SpUtils.saveJsonData("key_card_order", Arrays.asList(0, 2, 5));
        ActivityController<EditCardActivity> edit = Robolectric.buildActivity(EditCardActivity.class).setup();
        // Moving position 0 to position 2 turns [0, 2, 5] into [2, 5, 0], the list asserted after
        // the pause.
        edit.get().onMove(0, 2);
        // The order is read back only after pause, so the test expects it to be stored by then.
        edit.pause();
        List<Integer> saved = SpUtils.getShareData("key_card_order", new TypeToken<List<Integer>>() {}.getType());
        assertEquals(Arrays.asList(2, 5, 0), saved);
        LinearLayout grid = main.findViewById(R.id.home_card_grid);
        // Index 1 of [2, 5, 0] is card 5, which must be labelled ox_text; index 2 is card 0, whose
        // click must open HrMeasureActivity.
        assertEquals(main.getString(R.string.ox_text), ((Button) grid.getChildAt(1)).getText().toString());
        grid.getChildAt(2).performClick();
        assertEquals(HrMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nightModeSwitchesTheSkin() {
        FakeBand band = band();
        // Dark is checked first, then light, so both directions of the switch run on the same band
        // connection.
        for (SkinType skin : List.of(SkinType.SKIN_LIST_DARK, SkinType.SKIN_LIST_LIGHT)) {
            // Page 3 holds the night switch, and the skin type must change as soon as the switch
            // is set, before any waiting.
            MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
            ((ViewPager) main.findViewById(R.id.main_container_vp)).setCurrentItem(3);
            ((CompoundButton) main.findViewById(R.id.my_night_sw)).setChecked(skin == SkinType.SKIN_LIST_DARK);
            assertEquals(skin, SkinManager.getInstance().getCurSkinType());
            BandTest.idle(12);
            // Looked up again after the wait because a new MainActivity is expected: its theme id
            // must match the skin, its pager must be back on page 0 although page 3 was selected,
            // and the band must still be connected.
            main = (MainActivity) ActivityCollectorUtils.getLastActivity();
            assertEquals(skin == SkinType.SKIN_LIST_DARK ? 2131952393 : 2131952394, main.getThemeResId());
            assertEquals(0, ((ViewPager) main.findViewById(R.id.main_container_vp)).getCurrentItem());
            assertTrue(MBleManager.getInstance().isConnect());
        }
        // Over the whole test, both skin switches included, the frame built by
        // SportIssuedUtil.realTimeStep(false) must have been written exactly once, after the last
        // activity is reported stopped to AppStatusHelper.
        AppStatusHelper.getInstance().onActivityStopped(ActivityCollectorUtils.getLastActivity());
        BandTest.idle(1);
        assertEquals(1, band.getWritten().stream().filter(w -> Arrays.equals(w, SportIssuedUtil.realTimeStep(false))).count());
    }

    @Test
    public void sportPageShowsTheProfileAndWebPageOpensFromMyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile is stored as a JSON string and UpdateInfoUtils.updateUserInfo is then called
        // while MainActivity is already running, so page 2 must show it as "Anna\n170 cm, 65 kg"
        // without a rebuild.
        SpUtils.saveData("key_user_info", "{\"nickname\":\"Anna\",\"stature\":170,\"weight\":65}");
        com.lanremex.laxasfit.function.userinfo.update.UpdateInfoUtils.init().updateUserInfo();
        ((ViewPager) main.findViewById(R.id.main_container_vp)).setCurrentItem(2);
        assertEquals("Anna\n170 cm, 65 kg", ((TextView) main.findViewById(R.id.sport_user_tv)).getText().toString());
        // The agreement row's intent is passed to buildActivity so WebViewActivity starts with its
        // extras. The title may sit anywhere under the title bar, and the WebView must have loaded
        // the bundled agreement asset.
        main.findViewById(R.id.my_agreement_rl).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        com.lanremex.laxasfit.base.activity.WebViewActivity page =
                Robolectric.buildActivity(com.lanremex.laxasfit.base.activity.WebViewActivity.class, web).setup().get();
        assertTrue(ServerTest.find(page.findViewById(R.id.tb_title), TextView.class, main.getString(R.string.user_agreement)) != null);
        assertEquals("file:///android_asset/agreement.html", shadowOf((android.webkit.WebView) page.findViewById(R.id.wb_content)).getLastLoadedUrl());
    }

    @Test
    public void contactsAreSentToTheBand() throws Exception {
        FakeBand band = band();
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        // The cursor is registered for Phone.CONTENT_URI on the resolver shadow, so the app's
        // contact query gets these two rows in this order. The second name has a non-ASCII letter,
        // which tests the UTF-8 encoding below.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of(Phone.DISPLAY_NAME, Phone.NUMBER));
        cursor.setResults(new Object[][]{{"Anna", "+491701234"}, {"Jörg", "+3301234"}});
        shadowOf(main.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
        ((ViewPager) main.findViewById(R.id.main_container_vp)).setCurrentItem(3);
        main.findViewById(R.id.my_contacts_rl).performClick();
        BandTest.idle(1);
        // The first click is expected to ask for permission, and the test answers it as denied.
        // After that, no contact file may exist and the band must have received no file bytes.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        BandTest.idle(7);
        assertFalse(new File(Constans.CONTACT_FILE_PATH).exists());
        assertEquals(0, band.getFile().length);
        // Granting READ_CONTACTS on the application lets the second click sync without asking.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.findViewById(R.id.my_contacts_rl).performClick();
        BandTest.idle(7);
        // Each name and number is followed by a NUL byte, in cursor order; ö takes two bytes in
        // UTF-8, so "Jörg" adds five bytes plus its NUL. The band must get exactly the bytes of
        // the file written at Constans.CONTACT_FILE_PATH.
        assertArrayEquals("Anna\0+491701234\0Jörg\0+3301234\0".getBytes(StandardCharsets.UTF_8), band.getFile());
        assertArrayEquals(Files.readAllBytes(Paths.get(Constans.CONTACT_FILE_PATH)), band.getFile());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_sync_contacts_success), ShadowToast.getTextOfLatestToast());
        // With fileStatus 1 the FakeBand answers every file frame with status 1. The syncContact
        // broadcast, limited to the app's package by setPackage, starts a new sync that must end
        // in the failure toast.
        band.fileStatus = 1;
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lanremex.laxasfit.syncContact")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        BandTest.idle(7);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_sync_contacts_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFirmwareIsOfferedAndSentToTheBand() throws Exception {
        // NetWorkManager is pointed at the stub before signing in, so both the sign-in and the
        // update check reach it.
        StubServer server = new StubServer(0);
        NetWorkManager.setBaseUrl(server.url());
        ServerTest.signIn("dora");
        byte[] firmware = new byte[500];
        Arrays.fill(firmware, (byte) 3);
        server.setFirmware("ABCD", 8, 1, firmware);
        FakeBand band = band();
        // The band reports version 7 for code ABCD while the server was given 8 for that code, and
        // an update dialog is expected after the CONNECT_QUERY_OTA event; the 500-byte image
        // filled with 3 is what the band must end up holding.
        band.setOtaInfo(7, "ABCD");
        EventBus.getDefault().post("CONNECT_QUERY_OTA");
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        ServerTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // While the data status is SYNCHRONOUS, confirming must not start the update. Instead the
        // app shows wait_sync_finish_text and a different dialog replaces the first, and its
        // positive button is used once the status is NORMAL again.
        NotifyWriteUtils.getInstance().setDataStatus(DataType.SYNCHRONOUS);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandTest.idle(0);
        assertEquals(main.getString(R.string.wait_sync_finish_text), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        NotifyWriteUtils.getInstance().setDataStatus(DataType.NORMAL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BandTest.idle(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceOtaActivity.class.getName(), next.getComponent().getClassName());
        // The OTA screen is built from the intent the confirmation started. It must finish by
        // itself, with the band holding the whole image and ota_success as the latest toast.
        ActivityController<DeviceOtaActivity> ota = Robolectric.buildActivity(DeviceOtaActivity.class, next).setup();
        ServerTest.waitFor(ota.get()::isFinishing);
        assertArrayEquals(firmware, band.getFile());
        assertEquals(main.getString(R.string.ota_success), ShadowToast.getTextOfLatestToast());
        ota.destroy();
        // The first OTA screen is destroyed before a second is built from the same intent. With
        // fileStatus 1 every file frame is answered with status 1, so this run must end in
        // ota_fail.
        band.fileStatus = 1;
        ota = Robolectric.buildActivity(DeviceOtaActivity.class, next).setup();
        ServerTest.waitFor(() -> main.getString(R.string.ota_fail).equals(ShadowToast.getTextOfLatestToast()));
        ota.destroy();
        server.stop();
    }
}
