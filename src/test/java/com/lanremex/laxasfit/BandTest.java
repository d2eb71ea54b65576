/*
 * Drives the band features end to end under Robolectric. A FakeBand stands in for the device and
 * records what the app writes, and a StubServer answers network calls in the upgrade test. Most
 * tests start from connected, which saves a bound DeviceBean and lets MainActivity reconnect. They
 * then make the band send frames or change the app's state and check writes, dialogs, toasts and
 * started activities. Time moves through idle, which runs the main looper's delayed tasks, so its
 * second counts measure the app's timers. grant runs before each test so that permission checks
 * don't stop scanning or connecting.
 */
package com.lanremex.laxasfit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanremex.laxasfit.aider.NPNotificationService;
import com.lanremex.laxasfit.ble.BleFrame;
import com.lanremex.laxasfit.ble.GeneralUtils;
import com.lanremex.laxasfit.ble.MsgPushHelper;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.SettingIssuedUtils;
import com.lanremex.laxasfit.ble.SportIssuedUtil;
import com.lanremex.laxasfit.ble.infoutils.BleDataUtils;
import com.lanremex.laxasfit.ble.utils.HexUtil;
import com.lanremex.laxasfit.function.camera.activity.BaseCameraTakePhotoActivity;
import com.lanremex.laxasfit.function.device.BleScanActivity;
import com.lanremex.laxasfit.function.device.DeviceOtaActivity;
import com.lanremex.laxasfit.function.home.activity.MainActivity;
import com.lanremex.laxasfit.sharedpreferences.DeviceBean;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.network.request.RequestUtils;
import com.lanremex.laxasfit.sharedpreferences.SharePreferenceDevice;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.stub.FakeBand;
import com.lanremex.laxasfit.stub.StubServer;
import com.ys.module.utils.ActivityCollectorUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandTest {
    /**
     * The fake band's address. In upgrade mode its last byte becomes 0x10 XOR 0x55 = 0x45, which
     * gives 44:45.
     */
    static final String MAC = "C0:11:22:33:44:10";

    /**
     * Advances the main looper's clock by this many seconds and runs every task due in that span,
     * so the app's waits pass at once.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Turns hex text into bytes through HexUtil, two digits per byte: "AB04020103" gives 5 bytes.
     */
    static byte[] frame(String hex) {
        return HexUtil.hexStringToBytes(hex);
    }

    @Before
    public void grant() {
        // Granted to the application so the app's permission checks pass before it scans or
        // connects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * A bound band, MainActivity started and the band reconnected.
     */
    static FakeBand connected(boolean upgradeMode) {
        // The band and its bound record exist before MainActivity starts, so startup reconnects to
        // it, and idle(4) gives that reconnect time.
        FakeBand band = new FakeBand(MAC, "Band", upgradeMode);
        SharePreferenceDevice.saveShareDevice(RuntimeEnvironment.getApplication(), new DeviceBean(MAC, "Band", true));
        Robolectric.buildActivity(MainActivity.class).setup();
        idle(4);
        return band;
    }

    @Test
    public void bindingFromTheHomePage() {
        // No device is saved here, so binding has to go through the scan page.
        FakeBand band = new FakeBand(MAC, "Band", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_bind_btn).performClick();
        // The bind button starts the scan page, and its intent is replayed into a real
        // BleScanActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        BleScanActivity scan = Robolectric.buildActivity(BleScanActivity.class, next).setup().get();
        idle(1);
        ListView list = scan.findViewById(R.id.ble_scan_lv);
        // After a second of scanning, the fake band is the only entry in the list.
        assertEquals(1, list.getAdapter().getCount());
        // Tapping row 0 binds: the saved DeviceBean is marked bound with the band's MAC, and the
        // link comes up.
        list.performItemClick(null, 0, 0);
        idle(1);
        assertTrue(SharePreferenceDevice.readShareDevice(main).isBandle());
        assertEquals(MAC, SharePreferenceDevice.readShareDevice(main).getmMac());
        // Read as a plain string, the saved JSON shows that Gson keys it by the field name mName.
        assertTrue(((String) SpUtils.getData("key_device", "")).contains("\"mName\":\"Band\""));
        assertTrue(MBleManager.getInstance().isConnect());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_bound_tv).getVisibility());
    }

    @Test
    public void reconnectsQueriesOtaAndFollowsBluetooth() {
        FakeBand band = connected(false);
        assertTrue(MBleManager.getInstance().isConnect());
        // Connecting also writes the OTA info request to the band.
        assertTrue(band.hasWritten(GeneralUtils.requestOTAInfo()));
        // Turning Bluetooth off drops the link, and after it is back on the app has reconnected
        // within 6 s.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle(1);
        assertFalse(MBleManager.getInstance().isConnect());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle(6);
        assertTrue(MBleManager.getInstance().isConnect());
        // After the band drops the link, the app is still disconnected at 9 s and connected again
        // by 11 s, so its retry falls between the two.
        band.disconnect();
        idle(9);
        assertFalse(MBleManager.getInstance().isConnect());
        idle(2);
        assertTrue(MBleManager.getInstance().isConnect());
    }

    @Test
    public void aBandInUpgradeModeOpensTheUpgrade() throws Exception {
        // Port 0 lets the stub server take a free port, and the app's base URL is pointed at it.
        StubServer server = new StubServer(0);
        NetWorkManager.setBaseUrl(server.url());
        // The bound address is the normal one, while the band shows up only at its upgrade
        // address.
        SharePreferenceDevice.saveShareDevice(RuntimeEnvironment.getApplication(), new DeviceBean(MAC, "Band", true));
        // in upgrade mode the band advertises under the address whose last byte is XOR 0x55
        FakeBand band = new FakeBand("C0:11:22:33:44:45", "Band", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(4);
        Intent started;
        // The empty loop body drains started activities until the upgrade page's intent comes up.
        while ((started = shadowOf(main).getNextStartedActivity()) != null
                && !DeviceOtaActivity.class.getName().equals(started.getComponent().getClassName())) {
        }
        // The upgrade page is opened with type 1, and the AppConfig flag is set.
        assertEquals(1, started.getIntExtra("type", 0));
        assertTrue(AppConfig.getInstance().isIs5610TypeAndDFU());
        // With no firmware known yet, opening and closing the upgrade page shows ota_fail and
        // sends no write whose second byte is 0x05.
        Robolectric.buildActivity(DeviceOtaActivity.class, started).setup().destroy();
        idle(1);
        assertEquals(main.getString(R.string.ota_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(band.getWritten().stream().noneMatch(w -> w[1] == 0x05));
        // The user signs in before the firmware config is asked for; the stub then serves 300
        // bytes of value 5 for code ABCD.
        ServerTest.signIn("erin");
        byte[] firmware = new byte[300];
        Arrays.fill(firmware, (byte) 5);
        server.setFirmware("ABCD", 8, 0, firmware);
        RequestUtils.getFirmwareConfig("ABCD");
        // Waits until the config reply has set a firmware URL.
        ServerTest.waitFor(() -> !AppConfig.getInstance().getFirmwareUrl().isEmpty());
        // The same intent reopens the upgrade page, which finishes once done; the band must then
        // hold exactly the served firmware.
        ActivityController<DeviceOtaActivity> ota = Robolectric.buildActivity(DeviceOtaActivity.class, started).setup();
        ServerTest.waitFor(ota.get()::isFinishing);
        assertArrayEquals(firmware, band.getFile());
        ota.destroy();
        server.stop();
    }

    @Test
    public void appToBackAndFrontWritesRealTimeSteps() {
        FakeBand band = connected(false);
        // connected leaves MainActivity as the newest collected activity, which is how the test
        // gets hold of it.
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        // Going to the back makes realTimeStep(false) the last write to the band, and coming to
        // the front makes it realTimeStep(true).
        main.onStatusChange(false);
        idle(1);
        assertArrayEquals(SportIssuedUtil.realTimeStep(false), band.getWritten().get(band.getWritten().size() - 1));
        main.onStatusChange(true);
        idle(1);
        assertArrayEquals(SportIssuedUtil.realTimeStep(true), band.getWritten().get(band.getWritten().size() - 1));
    }

    @Test
    public void parserReadsSupportFlagsAndDropsMalformedFrames() {
        // Parsing this frame sets both static support flags.
        BleDataUtils.parse(frame("AB04020103"));
        assertTrue(BleDataUtils.isSupportUserName && BleDataUtils.isSupportWatchFacePush);
        // A malformed frame yields a null payload.
        assertNull(BleFrame.payload(frame("AC020200")));
    }

    /**
     * Clicks the view with this text in the newest dialog, then runs a second of looper time so
     * the click takes effect.
     */
    private static void tap(String text) {
        ServerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
        idle(1);
    }

    @Test
    public void theBandsCameraAsksForThePermissionsThenOpensTheCamera() {
        FakeBand band = connected(false);
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        // Band command 0x02 0x02 makes the app ask in a dialog before using the camera, and
        // denying tells the band switchPhoto(false).
        band.send(0x02, 0x02);
        idle(1);
        tap(main.getString(R.string.text_deny));
        assertTrue(band.hasWritten(SettingIssuedUtils.switchPhoto(false)));
        band.send(0x02, 0x02);
        idle(1);
        // Allowing asks for runtime permissions; granting them and replaying the result opens the
        // camera page.
        tap(main.getString(R.string.text_allow));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        idle(1);
        assertEquals(BaseCameraTakePhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // setPackage limits the broadcast to the app. The enter action opens the camera page
        // again, and the exit action finishes a running one.
        main.sendBroadcast(new Intent("Laxasfit.com.simpleCamera.enterCamera_for_app").setPackage(main.getPackageName()));
        idle(1);
        assertEquals(BaseCameraTakePhotoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BaseCameraTakePhotoActivity camera = Robolectric.buildActivity(BaseCameraTakePhotoActivity.class).setup().get();
        main.sendBroadcast(new Intent("Laxasfit.com.simpleCamera.exitCamera_for_app").setPackage(main.getPackageName()));
        idle(1);
        assertTrue(camera.isFinishing());
    }

    /**
     * The app bonds through a new BluetoothDevice for the band's address each time: this counts the tries.
     */
    @Implements(BluetoothDevice.class)
    public static class BondShadow extends ShadowBluetoothDevice {
        /**
         * Static, since every try uses a new BluetoothDevice and so a new shadow; it holds one
         * address per createBond call.
         */
        static final List<String> bonds = new ArrayList<>();
        /**
         * Robolectric injects the device behind this shadow, which gives its address.
         */
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected boolean createBond() {
            bonds.add(device.getAddress());
            // Calls through so the usual shadow result is still returned.
            return super.createBond();
        }
    }

    @Test
    @Config(shadows = BondShadow.class)
    public void aBondRequestIsTriedThreeTimesAtMost() {
        FakeBand band = connected(false);
        // Cleared after connecting so that any bonding while connecting is not counted.
        BondShadow.bonds.clear();
        // Command 0x02 0x05 carrying the six bytes of "C01122334410" asks the app to bond.
        band.send(0x02, 0x05, frame(MAC.replace(":", "")));
        idle(3);
        // The first try comes within 3 s, the second by 38 s and the third by 108 s.
        assertEquals(List.of(MAC), BondShadow.bonds);
        idle(35);
        assertEquals(2, BondShadow.bonds.size());
        idle(70);
        assertEquals(3, BondShadow.bonds.size());
    }

    @Test
    public void phoneNotificationsArePushedAndAcksHandled() {
        FakeBand band = connected(false);
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        // A notification titled Chat with text one, posted through the listener service as the
        // system would post it.
        Notification notification = new Notification.Builder(main, "chat").setContentTitle("Chat").setContentText("one").build();
        Robolectric.setupService(NPNotificationService.class).onNotificationPosted(new StatusBarNotification(
                "com.chat", "com.chat", 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
        idle(1);
        // The pushed frame carries title and text separated by a NUL byte.
        assertTrue(band.hasWritten(BleFrame.build(0x01, 0x05, "Chat\0one".getBytes())));
        // A queued second message waits for the band's ack 0x01 0x7F 1 1, and with the app in the
        // back that ack sends it.
        MsgPushHelper.getMsgPushHelper().addMsg("Chat", "two");
        main.onStatusChange(false);
        band.send(0x01, 0x7F, (byte) 1, (byte) 1);
        idle(1);
        assertTrue(band.hasWritten(BleFrame.build(0x01, 0x05, "Chat\0two".getBytes())));
        main.onStatusChange(true);
        // With the app in front, two acks give the frame AB037F020101 exactly once among all
        // writes.
        band.send(0x01, 0x7F, (byte) 1, (byte) 1);
        band.send(0x01, 0x7F, (byte) 1, (byte) 1);
        idle(1);
        assertEquals(1, band.getWritten().stream().filter(w -> Arrays.equals(w, frame("AB037F020101"))).count());
    }

    @Test
    public void notificationAccessIsAskedFor() {
        // Without notification access the app shows a dialog, and go_set opens the notification
        // listener settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getString(R.string.go_set));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
        // Access is granted by listing the service's flattened component name in
        // enabled_notification_listeners.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(main, NPNotificationService.class).flattenToString());
        // A second main screen starts with access listed, and after 60 s the newest dialog shows
        // the open_notification_fail text.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(60);
        assertTrue(ServerTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class,
                second.getString(R.string.open_notification_fail)) != null);
    }

    @Test
    public void findPhoneWaitsInTheBackAndShowsInFront() {
        FakeBand band = connected(false);
        MainActivity main = (MainActivity) ActivityCollectorUtils.getLastActivity();
        NotificationManager manager = main.getSystemService(NotificationManager.class);
        // In the back, find-phone command 0x02 0x04 posts one notification.
        main.onStatusChange(false);
        band.send(0x02, 0x04);
        idle(1);
        assertEquals(1, shadowOf(manager).size());
        // Coming to the front clears that notification and shows the find_phone_text toast.
        main.onStatusChange(true);
        assertEquals(0, shadowOf(manager).size());
        assertEquals(main.getString(R.string.find_phone_text), ShadowToast.getTextOfLatestToast());
        // Reset so the next check can't pass on the earlier toast.
        ShadowToast.reset();
        // In front, the same command shows the toast at once.
        band.send(0x02, 0x04);
        idle(1);
        assertEquals(main.getString(R.string.find_phone_text), ShadowToast.getTextOfLatestToast());
    }
}
