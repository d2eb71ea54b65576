/*
 * Hosts the main screen: four tab pages in a ViewPager kept in step with a bottom RadioGroup, plus
 * the link between the connected band and the phone. Setup runs in order through beforeContent
 * (theme), onCreateMap (pages and adapter) and init (listeners, receivers, notification-access
 * checks, a delayed device-info read and startup network calls). Band events arrive through the
 * BleInfoCallback methods and through app broadcasts handled by mStateReceiver. They lead to
 * camera permission prompts, find-phone alerts, bonding retries and contact sync. login() renews
 * the session on every resume, tokenReceiver clears it and returns to the login screen, and a skin
 * change rebuilds the last page and recreates the activity.
 */
package com.lanremex.laxasfit.function.home.activity;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.lhzl.skin.SkinChangeHelper;
import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;
import com.lhzl.sportmodule.SportConfigure;
import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.BleConstants;
import com.lanremex.laxasfit.Constans;
import com.lanremex.laxasfit.MyApp;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.aider.NPNotificationService;
import com.lanremex.laxasfit.aider.NotificationMsgUtil;
import com.lanremex.laxasfit.aider.PushAiderHelper;
import com.lanremex.laxasfit.appstatus.AppStatusHelper;
import com.lanremex.laxasfit.base.activity.BaseReconnectBlueActivity;
import com.lanremex.laxasfit.base.permission.OnPermissionCallback;
import com.lanremex.laxasfit.base.permission.PermissionsMG;
import com.lanremex.laxasfit.ble.HealthUtils;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.MsgPushHelper;
import com.lanremex.laxasfit.ble.SettingIssuedUtils;
import com.lanremex.laxasfit.ble.bean.AlarmClockBean;
import com.lanremex.laxasfit.ble.callback.BleInfoCallback;
import com.lanremex.laxasfit.ble.enums.DataType;
import com.lanremex.laxasfit.ble.enums.DeviceContro;
import com.lanremex.laxasfit.ble.enums.SettingSuccess;
import com.lanremex.laxasfit.ble.infoutils.BleDataUtils;
import com.lanremex.laxasfit.ble.ota.OTANotifyWriteUtils;
import com.lanremex.laxasfit.ble.ota.OTAUtils;
import com.lanremex.laxasfit.ble.utils.HexUtil;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.lanremex.laxasfit.function.camera.activity.BaseCameraTakePhotoActivity;
import com.lanremex.laxasfit.function.home.fragment.DataFragment;
import com.lanremex.laxasfit.function.home.fragment.HomeFragment;
import com.lanremex.laxasfit.function.home.fragment.MyFragment;
import com.lanremex.laxasfit.function.home.fragment.SportFragment;
import com.lanremex.laxasfit.function.login.activity.NewLoginActivity;
import com.lanremex.laxasfit.function.userinfo.update.UpdateInfoUtils;
import com.lanremex.laxasfit.function.userinfo.update.UserListener;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.lanremex.laxasfit.network.bean.UserInfoBean;
import com.lanremex.laxasfit.service.MsgPushService;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lanremex.laxasfit.utils.AppUpdateUtils;
import com.lanremex.laxasfit.utils.SignUtils;
import com.lanremex.laxasfit.utils.Utils;
import com.lanremex.laxasfit.view.MsgBottomDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.ys.module.log.LogUtils;
import com.ys.module.toast.ToastTool;
import com.ys.module.utils.ActivityCollectorUtils;
import com.ys.module.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseReconnectBlueActivity implements BleInfoCallback, UserListener, SkinChangeHelper.SkinChangeListener {

    /**
     * Pager holding the four pages; its indices follow the order of fragments (0 home, 1 data, 2
     * sport, 3 my), which onNewIntent, click and onSkinChange use directly.
     */
    ViewPager containerVp;

    /**
     * Bottom tab bar, checked from both tab taps and page swipes so it matches the visible page.
     */
    RadioGroup navigatorRg;

    private HomeFragment homeFragment;

    /**
     * Notification-access prompt from showOpenNotificationAccess, kept so onDestroy can dismiss it
     * if it is still showing.
     */
    private QMUIDialog mNoticeDialog;

    private DataFragment dataFragment;

    private SportFragment sportFragment;
    private MyFragment myFragment;

    /**
     * Begun in onCreateMap and again in each click; hideAll queues its hide operations on it.
     */
    private FragmentTransaction transaction;

    /**
     * Non-null while a find-phone request that arrived in the background has been posted and not
     * yet shown; showFindPhone clears it.
     */
    private Notification findPhoneNotification;

    /**
     * Camera-permission prompt; only one is held, since each new request dismisses the previous
     * one, and the exit-camera broadcast and onDestroy also close it.
     */
    private MsgBottomDialog takePhotoPermissionDialog;

    private FragmentPagerAdapter pagerAdapter;

    /**
     * Replaced by appV3Run after handleEvent sees a failed update check.
     */
    private AppUpdateUtils appUpdateUtils;

    /**
     * setTheme only affects views inflated after it, so it runs before the layout; every skin type
     * other than SKIN_LIST_LIGHT gets the dark theme.
     */
    @Override
    protected void beforeContent() {

        super.beforeContent();
        // themes for the light and dark skin
        if (SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_LIGHT){
            setTheme(R.style.AppTheme);
        }else {
            setTheme(R.style.AppTheme_Dark);
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A mission_sport extra of 1 jumps to page 2, the sport page; any other value, or no extra
        // (read as 0), leaves the current page.
        int type = intent.getIntExtra("mission_sport", 0);
        if (type == 1){
            containerVp.setCurrentItem(2);
        }
    }

    @Override
    protected void onCreateMap(Bundle savedInstanceState) {
        super.onCreateMap(savedInstanceState);

        containerVp = findViewById(R.id.main_container_vp);

        navigatorRg = findViewById(R.id.main_bottom_navigator_rg);

        transaction = getSupportFragmentManager().beginTransaction();

        // A new activity instance starts with all four fields null, so both branches end up
        // creating four new fragments.
        if (savedInstanceState == null) {
            homeFragment= new HomeFragment();
            sportFragment = new SportFragment();
            dataFragment = new DataFragment();
            myFragment = new MyFragment();
        } else {
            if (homeFragment == null){
                homeFragment= new HomeFragment();
            }
            if (dataFragment == null){
                dataFragment = new DataFragment();
            }
            if (sportFragment == null){
                sportFragment = new SportFragment();
            }
            if (myFragment == null){
                myFragment = new MyFragment();
            }
        }
        // fragments is initialised when the object is built, so it exists here; this add order
        // fixes the page indices used by the adapter and the tabs.
        fragments.add(homeFragment);
        fragments.add(dataFragment);
        fragments.add(sportFragment);
        fragments.add(myFragment);
        // A limit of 6 is more than the three neighbours any page can have, so all four pages stay
        // alive once created.
        containerVp.setOffscreenPageLimit(6);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is resumed;
        // the others stop at started.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public long getItemId(int position) {
                //根据position，来标识id。id不同时，viewpager会销毁item重新刷新item！！
                return fragments.get(position).hashCode();
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged re-check every page, so a fragment
                // swapped into the list, as onSkinChange does at index 3, replaces the old one.
                return POSITION_NONE;
            }
        };
        containerVp.setAdapter(pagerAdapter);
        // Starts on the home page without animation.
        containerVp.setCurrentItem(0,false);
        containerVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step with swipes; entering the data page also calls
                // dataFragment.setShow().
                switch (position) {
                    case 0:
                        navigatorRg.check(R.id.main_tab_health_rbtn);
                        break;

                    case 1: {
                        if (dataFragment != null) {
                            dataFragment.setShow();
                        }
                        navigatorRg.check(R.id.main_tab_data_rbtn);
                    }
                    break;

                    case 2:
                        navigatorRg.check(R.id.main_tab_sport_rbtn);
                        break;
                    case 3:
                        navigatorRg.check(R.id.main_tab_my_rbtn);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void init() {
        super.init();
        // Registers this activity with the app status, band data and skin helpers.
        AppStatusHelper.getInstance().registerAppStatusListener(this);
        BleDataUtils.addCallBack(this);
        SkinChangeHelper.getInstance().registerListener(this);
        setStatusBar();

        // Without notification access the prompt shows at once. With access, the listener service
        // is checked after 60 s (60 * 1000 ms), and a non-cancelable dialog offers the settings
        // page if NPNotificationService is not running.
        if (!PushAiderHelper.getAiderHelper().isNotifyEnable(MyApp.getApplication())) {
            LogUtils.i("通知权限没有打开或通知服务未启动");
            showOpenNotificationAccess();
        } else {
            mHandler.postDelayed(()->{
                if (!NotificationMsgUtil.isServiceExisted(MainActivity.this, NPNotificationService.class)) {
                    QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                            .setTitle(R.string.hint_text)
                            .setMessage(R.string.open_notification_fail)
                            .addAction(R.string.cancenl, (dialog1, index) -> {
                                dialog1.dismiss();
                            })
                            .addAction(R.string.text_confirm, (dialog1, index) -> {
                                PushAiderHelper.getAiderHelper().goToSettingNotificationAccess(MyApp.getApplication());
                                dialog1.dismiss();
                            })
                            .create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }, 60 * 1000);
        }


        // The receivers are registered with RECEIVER_NOT_EXPORTED so only broadcasts from this app
        // can reach them; before API 33, which ignores the flag, a signature permission does it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(tokenReceiver, new IntentFilter("com.lanremex.laxasfit.no_login"),Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenReceiver, new IntentFilter("com.lanremex.laxasfit.no_login"), Constans.RECEIVER_PERMISSION, null);
        }
        // One receiver handles the sync, camera, bonding, contact, home-refresh and bind actions
        // added to this filter.
        IntentFilter intentFilter = new IntentFilter("com.lanremex.laxasfit.msg_push_complete");
        intentFilter.addAction("com.lanremex.laxasfit.setting_sync_success");
        intentFilter.addAction("Laxasfit.com.simpleCamera.enterCamera_for_app");
        intentFilter.addAction("Laxasfit.com.simpleCamera.exitCamera_for_app");
        intentFilter.addAction("com.lanremex.laxasfit.createBond");
        intentFilter.addAction("com.lanremex.laxasfit.syncContact");
        intentFilter.addAction("com.lanremex.laxasfit.home_view_update");
        intentFilter.addAction("com.lanremex.laxasfit.bandle_success");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStateReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStateReceiver, intentFilter, Constans.RECEIVER_PERMISSION, null);
        }
        // Listens for user info changes, then calls update() once so the sport module gets the
        // stored profile right away.
        UpdateInfoUtils.init().addListener(this);
        update();
        appUpdateUtils = new AppUpdateUtils(this);

        boolean isFirst = (boolean) SpUtils.getData(isFirstKey, true);
        if (isFirst) {
            SpUtils.saveData(isFirstKey, false);

        }
        // If the band is already connected, the device info read is started after 3 s, the same
        // reset-then-read steps onNotifySuccess uses. This is skipped while the write helper
        // reports a synchronous data transfer.
        if (MBleManager.getInstance().isConnect()) {
            mHandler.postDelayed(() -> {
                if (NotifyWriteUtils.getInstance().getDataStatus() != DataType.SYNCHRONOUS) {
                    NotifyWriteUtils.getInstance().restAll();
                    NotifyWriteUtils.getInstance().readData(BleConstants.DeviceInfoServerUuid, BleConstants.DeviceInfoUuid);
                }
            }, 3000);

        }

        Map<String, String> map = Constans.getPubQueryMap();
        map.put("app_type", "1");
        map.put("app_version", AppUtils.getVersion(MainActivity.this));
        // The sign is added last because SignUtils.getSign is computed from the map as it stands,
        // so app_type and app_version must already be in it; the response and any error are
        // ignored.
        map.put("sign", SignUtils.getSign(map, true));
        NetWorkManager.toSubscribe(NetWorkManager.getRequest().postAddMemberLife(map), response -> {

        }, throwable -> {

        });

        long lastUpdateInfoTime = (long) SpUtils.getData("key_last_request_update_info", 0L);
        // The stored time is refreshed only after more than 8 hours (1000 * 60 * 60 * 8 =
        // 28,800,000 ms) since the last save; with nothing saved, 0 is read, so the first run
        // always saves.
        if (System.currentTimeMillis() - lastUpdateInfoTime > 1000 * 60 * 60 * 8) {
            SpUtils.saveData("key_last_request_update_info", System.currentTimeMillis());
        }

        // Started on every init; startService on a service that is already running just delivers
        // the intent to it again.
        startService(new Intent(this, MsgPushService.class));


        // Each tab button routes to click, which picks the page from the button's id.
        findViewById(R.id.main_tab_health_rbtn).setOnClickListener(view -> {
            click(view);
        });
        findViewById(R.id.main_tab_data_rbtn).setOnClickListener(view -> {
            click(view);
        });
        findViewById(R.id.main_tab_sport_rbtn).setOnClickListener(view -> {
            click(view);
        });
        findViewById(R.id.main_tab_my_rbtn).setOnClickListener(view -> {
            click(view);
        });
    }

    private void setStatusBar() {

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Dark skin: content is laid out under the status bar with stable insets and the default
        // light icons. Any other skin: the light-status-bar flag gives dark icons, also under the
        // bar. Below API 23 the flags are left unchanged.
        if (SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_DARK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

    }

    @Override
    protected void statusChange(boolean isForeground) {
        super.statusChange(isForeground);

        // Each return to the foreground records the time in AppConfig and shows any find-phone
        // request that arrived meanwhile.
        if (isForeground) {
            AppConfig.getInstance().addLimitTime(System.currentTimeMillis());
            showFindPhone();
        }
    }

    /**
     * Shows the band's pending find-phone request, if any, and clears it.
     */
    private void showFindPhone() {
        if (findPhoneNotification == null) {
            return;
        }
        // Cancels with the same id callDeviceContro posted under, then shows the request as a long
        // toast.
        getSystemService(NotificationManager.class).cancel(R.string.find_phone_text);
        ToastTool.showNormalLong(this, R.string.find_phone_text);
        findPhoneNotification = null;
    }

    public void click(View view) {

        transaction = getSupportFragmentManager().beginTransaction();
        hideAll();
        // Maps each tab id to its page index, matching the order in fragments, and moves without
        // animation; an unknown id changes no page.
        switch (view.getId()) {
            case R.id.main_tab_data_rbtn:
                navigatorRg.check(R.id.main_tab_data_rbtn);//同步设置页面UI
                containerVp.setCurrentItem(1, false);
                break;
            case R.id.main_tab_health_rbtn:
                navigatorRg.check(R.id.main_tab_health_rbtn);//同步设置页面UI
                containerVp.setCurrentItem(0, false);
                break;
            case R.id.main_tab_my_rbtn:
                navigatorRg.check(R.id.main_tab_my_rbtn);//同步设置页面UI
                containerVp.setCurrentItem(3, false);
                break;
            case R.id.main_tab_sport_rbtn:
                navigatorRg.check(R.id.main_tab_sport_rbtn);//同步设置页面UI
                containerVp.setCurrentItem(2, false);
                break;
        }
    }

    private void hideAll() {
        transaction.hide(sportFragment);
        transaction.hide(dataFragment);
        transaction.hide(myFragment);
        transaction.hide(homeFragment);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Session renewal is checked on every resume, so coming back from the background can
        // refresh the auth code.
        login();

    }


    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before the window is torn down so their windows are not
        // leaked; then the band is disconnected and both receivers from init are unregistered.
        if (mNoticeDialog != null && mNoticeDialog.isShowing())
            mNoticeDialog.dismiss();

        if (firstBindDialog != null && firstBindDialog.isShowing())
            firstBindDialog.dismiss();

        if (takePhotoPermissionDialog != null){
            takePhotoPermissionDialog.dismiss();
            takePhotoPermissionDialog = null;
        }

        MBleManager.getInstance().disconnect();
        unregisterReceiver(tokenReceiver);
        unregisterReceiver(mStateReceiver);
        SkinChangeHelper.getInstance().unRegisterListener(this);
        BleDataUtils.removeCallBack(this);
        // key_language_auto is set to true on every destroy.
        SpUtils.saveData("key_language_auto",true);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back sends the whole task to the background instead of finishing, so this activity stays
        // alive; other keys return false here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.e("keyCode: KEYCODE_BACK");
            moveTaskToBack(true);
            return true;
        }
        return false;
    }


    @Override
    public void onNotifyFail(String uuid) {
    }

    @Override
    public void onStartConnect() {
    }

    @Override
    public void onNotifySuccess(String uuid) {
        LogUtils.e("mainActivity onNotifySuccess----" + uuid);
        // The data notify channel being enabled means normal mode: OTA is switched off, the write
        // helper reset and the device info read started.
        if (uuid.equalsIgnoreCase(BleConstants.DataNotifyUuid)) {//读数据UUID
            NotifyWriteUtils.getInstance().setOTA(false);
            LogUtils.e("通知开启");
            NotifyWriteUtils.getInstance().restAll();
            NotifyWriteUtils.getInstance().readData(BleConstants.DeviceInfoServerUuid, BleConstants.DeviceInfoUuid);
        } else if (uuid.equalsIgnoreCase(BleConstants.OTANotifyUuid)) {//OTA UUID
            // The OTA notify channel means firmware mode: OTA is switched on, the write helper
            // reset and the OTA writer marked ready.
            NotifyWriteUtils.getInstance().setOTA(true);
            NotifyWriteUtils.getInstance().restAll();
            OTANotifyWriteUtils.getInstance().setOTAReady();//打开OTA通道
        } else if (uuid.equalsIgnoreCase(BleConstants.OTANotifyUuid5610)) {
        }
    }

    @Override
    public void callSettingUpdate() {

    }

    @Override
    public void callUserUpdate() {

    }

    @Override
    public void callSettingSuccess(SettingSuccess settingSuccess, boolean success) {
    }

    @Override
    public void callDeviceContro(DeviceContro deviceContro) {
        // Moved to the main thread because each branch shows a dialog, toast or notification.
        runOnUiThread(() -> {
            // A camera request goes through requestCameraPermission. Find-phone is posted as a
            // notification when isNeedSync is false and only toasted otherwise.
            if (deviceContro == DeviceContro.DEVICE_OPEN_PHOTO) {//打开手机相机
                requestCameraPermission();
            } else if (deviceContro == DeviceContro.DEVICE_FIND_PHONE && !isNeedSync) {
                // in the back the request waits as a notification until the app comes to the front
                NotificationManager manager = getSystemService(NotificationManager.class);
                // Channels exist from API 26; creating an existing channel again leaves it in
                // place, so this can run on every request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel("find_phone",
                            getString(R.string.find_phone_text), NotificationManager.IMPORTANCE_HIGH));
                }
                // The content intent reopens MainActivity, and FLAG_IMMUTABLE meets the mutability
                // rule for pending intents on API 31 and up. The id is the string resource id, so
                // a later request replaces this notification and showFindPhone can cancel it.
                findPhoneNotification = new NotificationCompat.Builder(this, "find_phone")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.find_phone_text))
                        .setContentIntent(PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                        .setAutoCancel(true)
                        .build();
                manager.notify(R.string.find_phone_text, findPhoneNotification);
            } else if (deviceContro == DeviceContro.DEVICE_FIND_PHONE) {
                ToastTool.showNormalLong(this, R.string.find_phone_text);
            }
        });
    }

    public void requestCameraPermission() {
        // The list depends on API level: 28 and below add WRITE_EXTERNAL_STORAGE, 29 adds
        // READ_EXTERNAL_STORAGE, and 30 and up ask for CAMERA alone. On API 29, for example, it
        // holds CAMERA and READ_EXTERNAL_STORAGE.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q){
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Missing permissions first get an explanation dialog; any earlier one is dismissed so
        // only one is held.
        if (!PermissionsMG.isHasPermission(this, permissionList.toArray(new String[permissionList.size()]))) {
            if (takePhotoPermissionDialog != null){
                takePhotoPermissionDialog.dismiss();
                takePhotoPermissionDialog = null;
            }
            takePhotoPermissionDialog = new MsgBottomDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dialog_title_permission))
                    .setMsg(getString(R.string.take_photo_message))
                    .setDes(getResources().getString(R.string.dialog_des_permission))
                    .setOnCancelClickListener(getResources().getString(R.string.text_deny),dialog -> {
                        dialog.dismiss();
                        // Declining, here or in the system prompt below, writes switchPhoto(false)
                        // to a connected band so it leaves its camera mode.
                        if (MBleManager.getInstance().isConnect()) {
                            NotifyWriteUtils.getInstance().write(SettingIssuedUtils.switchPhoto(false));
                        }
                    }).setOnConfirmClickListener(getResources().getString(R.string.text_allow),dialog -> {
                        dialog.dismiss();
                        PermissionsMG.with(this).permission(permissionList)
                                .request(new OnPermissionCallback() {
                                    @Override
                                    public void hasPermission(List<String> granted, boolean isAll) {
                                        if (MBleManager.getInstance().isConnect()) {
                                            // The camera screen opens only while the band is
                                            // connected, whether permission was already held or
                                            // has just been granted.
                                            showActivity(BaseCameraTakePhotoActivity.class);
                                        }
                                    }

                                    @Override
                                    public void noPermission(List<String> denied, boolean quick) {
                                        ToastTool.showNormalShort(MainActivity.this, getString(R.string.take_photo_message));
                                        LogUtils.e("权限拒绝-退出设备上的相机模式");
                                        if (MBleManager.getInstance().isConnect()) {
                                            NotifyWriteUtils.getInstance().write(SettingIssuedUtils.switchPhoto(false));
                                        }
                                    }
                                });
                    }).build();
            takePhotoPermissionDialog.show();
            return;
        }

        if (MBleManager.getInstance().isConnect()) {
            showActivity(BaseCameraTakePhotoActivity.class);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Synchronized on the activity, so two calls cannot build dialogs at once. Each call builds a
     * new non-cancelable dialog that replaces mNoticeDialog, and any Exception or Error from show
     * is printed, not thrown.
     */
    private synchronized void showOpenNotificationAccess() {
        mNoticeDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setTitle(R.string.hint_text)
                .setMessage(getString(R.string.open_notification_access))
                .addAction(getString(R.string.cancenl), (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction(getString(R.string.go_set), (dialog, index) -> {
                    PushAiderHelper.getAiderHelper().goToSettingNotificationAccess(MyApp.getApplication());
                    dialog.dismiss();
                })
                .create();
        mNoticeDialog.setCancelable(false);
        if (!mNoticeDialog.isShowing()) {
            try {
                mNoticeDialog.show();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Time of the last accepted sync ack, for a 5 s window; starting at 0, the first ack always
     * passes.
     */
    private long syncAllMillis = 0;

    /**
     * 响应接收指令广播
     */
    private BroadcastReceiver mStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.lanremex.laxasfit.setting_sync_success":
                    // While isNeedSync holds, acks reach HealthUtils at most once per 5 s: acks 0
                    // s, 3 s and 6 s after an accepted one give calls at 0 s and 6 s only. Missing
                    // extras read as 0x00. Otherwise the ack triggers the next message push.
                    if (isNeedSync) {
                        if (System.currentTimeMillis() - syncAllMillis > 5000) {
                            syncAllMillis = System.currentTimeMillis();
                            HealthUtils.sportAckSuccess(intent.getByteExtra("commandKey", (byte) 0x00), intent.getByteExtra("success", (byte) 0x00));
                        }
                    } else {
                        MsgPushHelper.getMsgPushHelper().pushMsg();
                    }
                    break;
                case "Laxasfit.com.simpleCamera.enterCamera_for_app":
                    // The band's enter-camera broadcast opens the permission flow only while
                    // isNeedSync holds.
                    if (isNeedSync) {
                        requestCameraPermission();
                    }
                    break;
                case "Laxasfit.com.simpleCamera.exitCamera_for_app":
                    if (takePhotoPermissionDialog != null && takePhotoPermissionDialog.isShowing()) {
                        takePhotoPermissionDialog.dismiss();
                        takePhotoPermissionDialog = null;
                    }
                    break;
                case "com.lanremex.laxasfit.createBond":
                    // Stores the band address and restarts bond attempts from zero after 3 s;
                    // connectRun reads bluetoothDeviceMac when it runs.
                    bluetoothDeviceMac = intent.getByteArrayExtra("remoteDeviceMac");
                    connectTimes = 0;
                    mHandler.postDelayed(connectRun, 3000);
                    break;
                case "com.lanremex.laxasfit.syncContact":
                    // Contact sync starts 5 s after the broadcast. The OTAUtils object gets the
                    // contact file path and a syncing hint, and its callback shows success or
                    // failure as long toasts on the application context.
                    mHandler.postDelayed(() -> {
                        OTAUtils otaUtils = new OTAUtils(MainActivity.this, (byte) 4,
                                (byte) 1, Constans.CONTACT_FILE_PATH,MainActivity.this.getString(R.string.hint_syncing_contacts), true);
                        otaUtils.setCallback(new OTAUtils.Callback() {
                            @Override
                            public void OTAFinish() {
                                ToastTool.showNormalLong(MyApp.getApplication(), MainActivity.this.getString(R.string.toast_sync_contacts_success));
                            }

                            @Override
                            public void progress(int progress) {

                            }

                            @Override
                            public void OTAError() {
                                ToastTool.showNormalLong(MyApp.getApplication(),MainActivity.this.getString(R.string.toast_sync_contacts_fail));
                            }
                        });
                    }, 5000);

                    break;
                case PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED:
                    LogUtils.e("ACTION_DEVICE_IDLE_MODE_CHANGED ----- ACTION_DEVICE_IDLE_MODE_CHANGED");
                    break;
                case PowerManager.ACTION_POWER_SAVE_MODE_CHANGED:
                    LogUtils.e("ACTION_POWER_SAVE_MODE_CHANGED ----- ACTION_POWER_SAVE_MODE_CHANGED");
                    break;
                case "com.lanremex.laxasfit.home_view_update":
                    // home_view_update rebuilds the home bottom grid and bandle_success plays the
                    // home page's success animation; both do nothing while homeFragment is null.
                    if (homeFragment != null) {
                        homeFragment.setBottomGrid();
                    }
                    break;
                case "com.lanremex.laxasfit.bandle_success":
                    boolean isSupportWatchFacePush = BleDataUtils.isSupportWatchFacePush;
                    if (homeFragment != null) {
                        homeFragment.showSuccessAnt();
                    }
                    break;
            }
        }
    };

    /**
     * Counts createBond calls for the current address; each createBond broadcast resets it.
     */
    private int connectTimes = 0;//尝试连接次数
    private final Runnable connectRun = new Runnable() {
        @Override
        public void run() {

            // Runs only with a non-empty address; getRemoteDevice expects the six bytes of a
            // Bluetooth address.
            if (bluetoothDeviceMac != null && bluetoothDeviceMac.length > 0) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(bluetoothDeviceMac);
                // On Android 12+, without BLUETOOTH_CONNECT the run does nothing, nor reschedules.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    LogUtils.e("ACTION_CREATE_BOND: mac== " + HexUtil.encodeHexStr(bluetoothDeviceMac) + " BondState == " + bluetoothDevice.getBondState());
                    // A bond is started only from BOND_NONE, and only then does the attempt count
                    // rise.
                    if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                        connectTimes++;
                        bluetoothDevice.createBond();
                    }
                    // Retries every 35 s while not connected, not bonded and under 3 attempts:
                    // attempts 1 and 2 reschedule, and the run making attempt 3 stops. A run that
                    // finds bonding in progress adds no attempt but still reschedules.
                    // removeCallbacks keeps at most one run queued.
                    if (!isConnectForNull() && bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED && connectTimes < 3) {//绑定不成功，并且尝试次数小于3次，35秒后重新尝试
                        mHandler.removeCallbacks(this);
                        mHandler.postDelayed(this, 35000);
                    }
                }
            }
        }
    };


    /**
     * Address from the last createBond broadcast; null until one arrives.
     */
    private byte[] bluetoothDeviceMac;

    /**
     * Builds a new AppUpdateUtils in place of the one whose check failed; handleEvent schedules
     * it.
     */
    private Runnable appV3Run = new Runnable() {
        @Override
        public void run() {
            appUpdateUtils = new AppUpdateUtils(MainActivity.this);
        }
    };

    private MsgBottomDialog firstBindDialog = null;

    /**
     * Preference key for the first-launch flag, set to false on the first init.
     */
    private final String isFirstKey = "isFirst";

    /**
     * 广播接受者
     */
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast reaching this receiver logs the user out: the stored account, auth,
            // timing, id and profile keys are cleared before the login screen opens.
            SpUtils.clearShareData("key_user_account");
            SpUtils.clearShareData("key_login_uuid");
            SpUtils.clearShareData("key_login_authcode");
            SpUtils.clearShareData("key_last_login_time");
            SpUtils.clearShareData("key_login_expire_time");
            SpUtils.clearShareData("key_user_id");
            SpUtils.clearShareData("key_user_info");
            SpUtils.clearShareData("key_user_head_path");


            Intent loginIntent = new Intent(MainActivity.this, NewLoginActivity.class);
            loginIntent.putExtra("showBackBtn",false);
            startActivity(loginIntent);

            // The login screen is started before the other activities finish, so the task still
            // has an activity; then this one finishes too.
            ActivityCollectorUtils.finishOther(NewLoginActivity.class);//结束其他界面保留登录界面
            finish();
        }
    };

    private void login() {
        long lastLoginTime = (long) SpUtils.getData("key_last_login_time", 0L);
        int loginExpireTime = (int) SpUtils.getData("key_login_expire_time", 0);
        String userId = (String) SpUtils.getData("key_user_id", "");
        // Renewal runs once more than half the token lifetime has passed, counted in seconds. A
        // lastLoginTime of 1,000,000 ms (1000 s) with an expiry of 7200 s renews once the current
        // time passes 1000 + 3600 = 4600 s. With nothing stored, both read as 0, so renewal is
        // attempted.
        if (System.currentTimeMillis() / 1000 > lastLoginTime / 1000 + loginExpireTime / 2) {//最后登录时间+有效间隔的1/2
            Map<String, String> map = Constans.getPubQueryMap();
            map.put("sign", SignUtils.getSign(map, true));
            // On success the new login time, auth code, expiry and user id replace the stored
            // ones; errors are ignored, and the check runs again on the next resume.
            NetWorkManager.toSubscribe(NetWorkManager.getRequest().postLoginRenew(map), loginBean -> {
                SpUtils.saveData("key_last_login_time", System.currentTimeMillis());
                SpUtils.saveData("key_login_authcode", loginBean.getAuthcode());
                SpUtils.saveData("key_login_expire_time", loginBean.getExpires_in());
                SpUtils.saveData("key_user_id", loginBean.getUid());
            }, throwable -> {
            });
        } else if (Utils.isLoginExpire()) {
            Intent intent = new Intent(this, NewLoginActivity.class);
            intent.putExtra("showBackBtn",false);
            startActivity(intent);
        } else if (TextUtils.isEmpty(userId)) {
            Map<String, String> map = Constans.getPubQueryMap();
            map.put("sign", SignUtils.getSign(map, true));
            NetWorkManager.toSubscribe(NetWorkManager.getRequest().postLoginRenew(map), loginBean -> {
                SpUtils.saveData("key_last_login_time", System.currentTimeMillis());
                SpUtils.saveData("key_login_authcode", loginBean.getAuthcode());
                SpUtils.saveData("key_login_expire_time", loginBean.getExpires_in());
                SpUtils.saveData("key_user_id", loginBean.getUid());
            }, throwable -> {
            });
        }
    }

    @Override
    public void update() {
        // Copies the stored profile into the sport module's own bean, with the head image path
        // read from its own key; with no stored profile nothing is sent.
        UserInfoBean userInfoBean = SpUtils.getShareData("key_user_info", UserInfoBean.class);
        String headPath = (String) SpUtils.getData("key_user_head_path", "");
        if (userInfoBean == null) {
            return;
        }
        com.lhzl.sportmodule.bean.UserInfoBean sportUserInfoBean = new com.lhzl.sportmodule.bean.UserInfoBean();
        sportUserInfoBean.setUserName(userInfoBean.getNickname());
        sportUserInfoBean.setHeadImgPath(headPath);
        sportUserInfoBean.setGender(userInfoBean.getSex());
        sportUserInfoBean.setHeight(userInfoBean.getStature());
        sportUserInfoBean.setWeight(userInfoBean.getWeight());
        SportConfigure.getInstance().setUserInfo(sportUserInfoBean);
    }


    /**
     * Page list backing the adapter; its order sets the page indices.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * 夜间模式消息回调
     */
    @Override
    public void onSkinChange() {
        // Puts a new MyFragment at the last index, whose different hashCode gives a new item id.
        // Then it reapplies the status bar, returns to the home page and recreates the activity so
        // the whole screen is rebuilt.
        fragments.remove(3);
        myFragment = new MyFragment();
        fragments.add(3, myFragment);
        pagerAdapter.notifyDataSetChanged();
        setStatusBar();
        containerVp.setCurrentItem(0, false);
        recreate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(String msg) {
        // EventBus delivers this on the main thread. When the update check has not succeeded, a
        // new one is scheduled in 10 s, and removing the pending run first merges repeated events
        // into one retry.
        if ("event_get_updatev3".equals(msg)) {
            if (!appUpdateUtils.isSuccess()) {
                mHandler.removeCallbacks(appV3Run);
                mHandler.postDelayed(appV3Run, 10000);
            }
        }
    }

    @Override
    public void callAlarmclock(List<AlarmClockBean> alarmClockBeanList) {


    }

    @Override
    public boolean isDisableStatusBar() {
        return true;
    }
}
