package com.lanremex.laxasfit.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.BleConstants;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.appstatus.AppStatusHelper;
import com.lanremex.laxasfit.ble.GeneralUtils;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.ble.SportIssuedUtil;
import com.lanremex.laxasfit.ble.enums.DataType;
import com.lanremex.laxasfit.ble.listener.BleScanListener;
import com.lanremex.laxasfit.ble.listener.BleStateListener;
import com.lanremex.laxasfit.ble.utils.HexUtil;
import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;
import com.lanremex.laxasfit.function.device.BleScanActivity;
import com.lanremex.laxasfit.function.device.DeviceOtaActivity;
import com.lanremex.laxasfit.network.request.RequestUtils;
import com.lanremex.laxasfit.sharedpreferences.DeviceBean;
import com.lanremex.laxasfit.sharedpreferences.SharePreferenceDevice;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.welie.blessed.BluetoothPeripheral;
import com.ys.module.log.LogUtils;
import com.ys.module.toast.ToastTool;
import com.ys.module.utils.ActivityCollectorUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseReconnectBlueActivity extends BaseActivity implements BleStateListener, AppStatusHelper.AppStatusListener {

    public static boolean isNeedSync = true;
    /**
     * Handler message code for a reconnect attempt. Every sender removes any pending one first, so
     * at most one is ever queued.
     */
    private final int RECONNECT_DEVICE = 100;
    protected final int CONNECT_QUERY_OTA = 102;
    private DeviceBean device;
    private boolean isBtOpen = false;
    private int connectTimes = 0;
    private boolean is5610TypeAndDFU;
    private boolean isOta5610Success;
    private AlertDialog mNoticeDialog;

    @Override
    protected void init() {
        isBtOpen = MBleManager.getInstance().isBluetoothEnabled();
        MBleManager.getInstance().addConnectStateListener(this);
        initReceiver();
        // The first reconnect attempt runs 3 s after startup. Later attempts are driven by
        // Bluetooth, screen, minute-tick, status and connection events.
        mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 3000);
        EventBus.getDefault().register(this);
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == RECONNECT_DEVICE) {
                // A reconnect runs only with Bluetooth on, the scan screen closed and no
                // connection already in progress. Otherwise this message is dropped and the next
                // trigger retries.
                if (isBtOpen && !ActivityCollectorUtils.isActivityExist(BleScanActivity.class) && !MBleManager.getInstance().isConnecting()) {
                    reConnectDevice();
                }
            } else if (msg.what == CONNECT_QUERY_OTA) {
                NotifyWriteUtils.getInstance().write(GeneralUtils.requestOTAInfo());
            }
        }
    };


    private void reConnectDevice() {
        // A reconnect attempt is skipped while the OTA screen is open.
        if (ActivityCollectorUtils.isActivityExist(DeviceOtaActivity.class)) {
            return;
        }
        // 判断权限是否都已经授予
        boolean allPermissionsGranted = ActivityCompat.checkSelfPermission(BaseReconnectBlueActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            allPermissionsGranted &= ActivityCompat.checkSelfPermission(BaseReconnectBlueActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
            allPermissionsGranted &= ActivityCompat.checkSelfPermission(BaseReconnectBlueActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        }
        if (allPermissionsGranted) {
            device = SharePreferenceDevice.readShareDevice(this);
            LogUtils.d("performUnbind: " + AppConfig.getInstance().isPerformUnbind());
            // A reconnect runs only for a saved, bound device that is not connected, with
            // Bluetooth on and no unbind in progress.
            if (device != null && device.isBandle() && !MBleManager.getInstance().isConnect() && isBtOpen && !AppConfig.getInstance().isPerformUnbind()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Any running scan is stopped first and a new one started with scanListener.
                    // The connect itself happens in onScanStop.
                    if (MBleManager.getInstance().isScanning()) {
                        MBleManager.getInstance().stopScan();
                    }
                    LogUtils.e("BaseReconnectBlueActivity 设备信息：" + device.getmMac());
                    MBleManager.getInstance().startScan(scanListener);
                } else {
                    LogUtils.e("BaseReconnectBlueActivity reConnectDevice connectTimes == " + connectTimes);
                    // connectTimes cycles 0→1→2→0: 0 scans (onScanStop raises it to 1), 1 and 2
                    // connect directly, and 3 wraps to 0. Attempts therefore run scan, direct,
                    // direct, scan… until onConnectSuccess resets it.
                    if (connectTimes == 0 && !MBleManager.getInstance().isScanning()) {
                        MBleManager.getInstance().startScan(scanListener);
                    } else {
                        if (MBleManager.getInstance().isScanning()) {
                            // A direct connect is never attempted while a scan is still running.
                            return;
                        }
                        connectTimes++;
                        if (connectTimes > 2) {
                            connectTimes = 0;
                        }
                        MBleManager.getInstance().connect(device.getmMac());
                    }
                }
            }
        }
    }

    private final BleScanListener scanListener = new BleScanListener() {
        @Override
        public void onScanFail() {

        }

        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanStop() {
            // This connects whenever a scan stops, whether or not the device was seen. The target
            // is the stored device record, not the discovered peripheral.
            if (device != null) {
                connectTimes++;
                MBleManager.getInstance().connect(is5610TypeAndDFU ? getNewAddress() : device.getmMac());
            }
        }

        @Override
        public void onDiscoverDevice(BluetoothPeripheral peripheral, ScanResult scanResult) {
            // The match is against the stored MAC or its derived alternate address, ignoring case.
            if (null != device && (peripheral.getAddress().equalsIgnoreCase(device.getmMac()) || peripheral.getAddress().equalsIgnoreCase(getNewAddress()))) {
                ScanRecord scanRecord = scanResult.getScanRecord();
                // The flag comes from the last matching advertisement. It also decides which
                // address onScanStop connects to.
                is5610TypeAndDFU = HexUtil.toHexString(scanRecord.getBytes()).contains(":56:10");
                LogUtils.d("is5610Type: " + is5610TypeAndDFU);
                AppConfig.getInstance().setIs5610TypeAndDFU(is5610TypeAndDFU);
                // Stopping the scan triggers onScanStop, which performs the connect.
                MBleManager.getInstance().stopScan();
            }
        }

        // The alternate address keeps the stored MAC except for its last byte, which is XORed with
        // 0x55. For example, "AA:BB:CC:DD:EE:10" gives 0x10 ^ 0x55 = 0x45, so the result is
        // "AA:BB:CC:DD:EE:45". A null MAC gives "".
        private String getNewAddress() {
            String address = device.getmMac();
            if (address == null) {
                return "";
            }
            String lowerAddress = address.substring(0, address.length() - 2);
            String upperAddress = address.substring(address.length() - 2);
            byte[] byteAddress = HexUtil.hexStringToBytes(upperAddress);
            return lowerAddress + HexUtil.formatHexString(byteAddress[0] ^ 0x55).toUpperCase();
        }
    };

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // TIME_TICK arrives every minute, so it acts as a periodic reconnect retry.
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(myReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
    }

    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            // When Bluetooth goes off, the adapter flag is cleared, so queued
                            // reconnects do nothing until it is back on.
                            isBtOpen = false;
                            MBleManager.getInstance().disconnect();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            isBtOpen = true;
                            if (device == null) {
                                // With no stored device from an earlier reconnect attempt,
                                // Bluetooth-on schedules neither the scan nor a reconnect.
                                return;
                            }
                            boolean allPermissionsGranted = ActivityCompat.checkSelfPermission(BaseReconnectBlueActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                            allPermissionsGranted &= !ActivityCollectorUtils.isActivityExist(BleScanActivity.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                allPermissionsGranted &= ActivityCompat.checkSelfPermission(BaseReconnectBlueActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
                                allPermissionsGranted &= ActivityCompat.checkSelfPermission(BaseReconnectBlueActivity.this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
                            }
                            // The delayed scan needs location permission, plus scan and connect
                            // permissions on Android 12 and later. The reconnect at 5 s is
                            // scheduled either way.
                            if (allPermissionsGranted) {
                                mHandler.removeCallbacks(startScanRun);
                                mHandler.postDelayed(startScanRun, 1500);
                            }
                            mHandler.removeMessages(RECONNECT_DEVICE);
                            mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 5000);
                            break;
                    }
                    break;
                case Intent.ACTION_SCREEN_ON:
                case Intent.ACTION_SCREEN_OFF:
                case Intent.ACTION_TIME_TICK:
                    // Each of these events pushes the pending reconnect to 1 s from now.
                    mHandler.removeMessages(RECONNECT_DEVICE);
                    mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 1000);
                    break;
            }
        }
    };

    private final Runnable startScanRun = () -> MBleManager.getInstance().startScan(scanListener);

    private final Runnable realTimeStepRun = () -> {
        if (!ActivityCollectorUtils.isActivityExist(DeviceOtaActivity.class)) {
            // isNeedSync is read when the runnable fires, not when it is posted.
            NotifyWriteUtils.getInstance().write(SportIssuedUtil.realTimeStep(isNeedSync));
        }
    };

    @Override
    public void onStatusChange(boolean status) {
        LogUtils.e("app main status change == " + status);
        // The subclass hook runs before isNeedSync is updated, so it still sees the previous
        // value.
        statusChange(status);
        isNeedSync = status;
        // When connected, real-time step data is sent 0.5 s later. When not connected, a reconnect
        // is queued 1.5 s later.
        if (MBleManager.getInstance().isConnect()) {
            mHandler.removeCallbacks(realTimeStepRun);
            mHandler.postDelayed(realTimeStepRun, 500);
        } else {
            mHandler.removeMessages(RECONNECT_DEVICE);
            mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 1500);
        }
    }

    protected void statusChange(boolean isForeground) {
    }

    @Override
    public void onConnectSuccess() {
        connectTimes = 0;
        // The OTA characteristic is read even when the OTA screen is already open.
        boolean isOtaDevice = MBleManager.getInstance().readData(BleConstants.OTAServerUuid5610, BleConstants.OTANotifyUuid5610);
        if (ActivityCollectorUtils.isActivityExist(DeviceOtaActivity.class)) {
            return;
        }
        DeviceBean deviceBean = SharePreferenceDevice.readShareDevice(this);
        if (isOtaDevice) {
            // Before opening the OTA screen, the device is saved as bound, created from the
            // current connection if none is stored. This lets later reconnects target it.
            if (deviceBean == null) {
                deviceBean = new DeviceBean(MBleManager.getInstance().getDeviceAddress(), MBleManager.getInstance().getDeviceName(), false);
            }
            deviceBean.setBandle(true);
            SharePreferenceDevice.saveShareDevice(BaseReconnectBlueActivity.this, deviceBean);
            showActivity(DeviceOtaActivity.class, 1);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onDisConnected(String address) {
        LogUtils.e("onDisConnected --------- onDisConnected");
        NotifyWriteUtils.getInstance().restAll();
        mHandler.removeMessages(RECONNECT_DEVICE);
        // After a successful 5610 OTA the reconnect waits 2 s; otherwise it waits 10 s.
        mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, isOta5610Success ? 2000 : 10000);
    }

    @Override
    public void onConnectFail(String address) {
        // `device` is set only by reConnectDevice, so a failure before the first attempt queues no
        // retry.
        if (device != null && device.isBandle()) {
            if (!ActivityCollectorUtils.isActivityExist(BleScanActivity.class)) {
                mHandler.removeMessages(RECONNECT_DEVICE);
                mHandler.sendEmptyMessageDelayed(RECONNECT_DEVICE, 3000);
            }
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onDestroy() {
        LogUtils.e("onDestroy:scanLeDevice(false)");
        MBleManager.getInstance().disconnect();
        MBleManager.getInstance().removeConnectStateListener(BaseReconnectBlueActivity.this);
        // All pending reconnect, scan, step and OTA-query callbacks are dropped, so none fire
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(myReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otaStatusChange(String eventBusCarrier) {
        if (TextUtils.equals("OTA_5610_SUCCESS", eventBusCarrier)) {
            isOta5610Success = true;
            // Clearing the flag makes the next scan-stop connect use the stored MAC instead of the
            // derived one.
            is5610TypeAndDFU = false;
        } else if (TextUtils.equals("OTA_INFO_READY", eventBusCarrier)) {
            // 最近一次补求OTA升级的时间，用作防重复请求
            long lastRequestGetUpdate = (long)SpUtils.getData("KEY_LAST_REQUEST_GET_UPDATE", 0L);
            // 大于1小时才会再次请求
            if (System.currentTimeMillis()  - lastRequestGetUpdate < 60 * 60 * 1000L) {
                LogUtils.d("OTA_INFO_READY return");
                return;
            }
            // The timestamp is saved before the OTA-screen check, so a skipped request still
            // starts the one-hour wait.
            SpUtils.saveData("KEY_LAST_REQUEST_GET_UPDATE", System.currentTimeMillis());
            if (!ActivityCollectorUtils.isActivityExist(DeviceOtaActivity.class)) {
                RequestUtils.getFirmwareConfig(AppConfig.getInstance().getOtaUniqueCode());
            }
        } else if (TextUtils.equals("OTA_HAS_NEW_VERSION", eventBusCarrier)) {
            showOtaDlg();
        } else if (TextUtils.equals("CONNECT_QUERY_OTA", eventBusCarrier)) {
            // Repeated query events collapse into a single pending OTA-info request.
            mHandler.removeMessages(CONNECT_QUERY_OTA);
            mHandler.sendEmptyMessage(CONNECT_QUERY_OTA);
        }
    }

    private void showOtaDlg() {
        if (!MBleManager.getInstance().isConnect()) {
            return;
        }
        if (mNoticeDialog != null && mNoticeDialog.isShowing()) {
            return;
        }
        Activity topActivity;
        // The dialog is shown on the top activity, except over the scan screen or when that
        // activity is no longer tracked. In those cases this activity is used.
        if (ActivityCollectorUtils.getLastActivity() instanceof BleScanActivity) {
            topActivity = BaseReconnectBlueActivity.this;
        } else {
            topActivity = ActivityCollectorUtils.getLastActivity();
        }
        if (!ActivityCollectorUtils.isActivityExist(topActivity.getClass())) {
            LogUtils.e("isActivityExist: " + topActivity.getClass());
            topActivity = BaseReconnectBlueActivity.this;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(topActivity);
        builder.setInverseBackgroundForced(true);
        builder.setTitle(getString(R.string.check_update_text));
        builder.setMessage(getString(R.string.update_new_text));
        // Without a cancel button the dialog cannot be closed otherwise, since it is not
        // cancelable.
        if (AppConfig.getInstance().getShow_tips() == 1) {
            builder.setNegativeButton(R.string.cancenl, null);
        }
        builder.setPositiveButton(getString(R.string.update_text), (dialog, which) -> {
            // If the device is not connected and synced, the dialog is dismissed and shown again.
            // It reappears only while the device is still connected.
            if (isConnect() && isSync()) {
                showActivity(DeviceOtaActivity.class);
            } else {
                if (NotifyWriteUtils.getInstance().getDataStatus() == DataType.SYNCHRONOUS) {
                    ToastTool.showNormalLong(BaseReconnectBlueActivity.this, R.string.wait_sync_finish_text);
                }
                mNoticeDialog.dismiss();
                showOtaDlg();
            }
        });
        mNoticeDialog = builder.create();
        try {
            mNoticeDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mNoticeDialog.setCanceledOnTouchOutside(false);
        mNoticeDialog.setCancelable(false);
    }
}
