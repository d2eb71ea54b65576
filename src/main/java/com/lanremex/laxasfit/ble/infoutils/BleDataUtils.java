package com.lanremex.laxasfit.ble.infoutils;

import android.content.Intent;

import com.lanremex.laxasfit.AppConfig;
import com.lanremex.laxasfit.MyApp;
import com.lanremex.laxasfit.ble.BleFrame;
import com.lanremex.laxasfit.ble.callback.BleInfoCallback;
import com.lanremex.laxasfit.ble.enums.DeviceContro;
import com.lanremex.laxasfit.ble.enums.SettingSuccess;
import com.lanremex.laxasfit.databaseMoudle.hr.HrDataHelper;
import com.ys.module.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses the frames the band sends and hands each to its consumer.
 */
public class BleDataUtils {
    public static boolean isSupportWatchFacePush = false;
    public static boolean isSupportUserName = false;
    private static final List<BleInfoCallback> callbacks = new ArrayList<>();

    public static void addCallBack(BleInfoCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static void removeCallBack(BleInfoCallback callback) {
        callbacks.remove(callback);
    }

    private static void deviceContro(DeviceContro deviceContro) {
        for (BleInfoCallback callback : new ArrayList<>(callbacks)) {
            callback.callDeviceContro(deviceContro);
        }
    }

    private static void broadcast(Intent intent) {
        MyApp.getApplication().sendBroadcast(intent.setPackage(MyApp.getApplication().getPackageName()));
    }

    public static void parse(byte[] frame) {
        byte[] payload = BleFrame.payload(frame);
        if (payload == null) {
            LogUtils.e("bad frame from the band");
            return;
        }
        int command = (frame[1] & 0xFF) << 8 | (frame[2] & 0xFF);
        switch (command) {
            case 0x017F:
                if (payload.length < 2) {
                    return;
                }
                broadcast(new Intent("com.lanremex.laxasfit.setting_sync_success")
                        .putExtra("commandKey", payload[0]).putExtra("success", payload[1]));
                int key = payload[0] - 1;
                if (key >= 0 && key < SettingSuccess.values().length) {
                    for (BleInfoCallback callback : new ArrayList<>(callbacks)) {
                        callback.callSettingSuccess(SettingSuccess.values()[key], payload[1] == 1);
                    }
                }
                break;
            case 0x0201:
                if (payload.length < 1) {
                    return;
                }
                broadcast(new Intent(payload[0] == 1 ? "Laxasfit.com.simpleCamera.enterCamera_for_app"
                        : "Laxasfit.com.simpleCamera.exitCamera_for_app"));
                break;
            case 0x0202:
                deviceContro(DeviceContro.DEVICE_OPEN_PHOTO);
                break;
            case 0x0203:
                deviceContro(DeviceContro.DEVICE_CLOSR_HEART_TEST);
                break;
            case 0x0204:
                deviceContro(DeviceContro.DEVICE_FIND_PHONE);
                break;
            case 0x0205:
                if (payload.length != 6) {
                    return;
                }
                broadcast(new Intent("com.lanremex.laxasfit.createBond").putExtra("remoteDeviceMac", payload));
                break;
            case 0x0302:
                if (payload.length < 1) {
                    return;
                }
                HrDataHelper.getInstance().onMeasure(payload[0] & 0xFF);
                break;
            case 0x0401:
                if (payload.length < 2) {
                    return;
                }
                AppConfig.getInstance().setOtaInfo((payload[0] & 0xFF) << 8 | (payload[1] & 0xFF),
                        new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8));
                EventBus.getDefault().post("OTA_INFO_READY");
                break;
            case 0x0402:
                if (payload.length < 1) {
                    return;
                }
                isSupportUserName = (payload[0] & 1) != 0;
                isSupportWatchFacePush = (payload[0] & 2) != 0;
                break;
            default:
                LogUtils.e("unknown frame from the band: " + Integer.toHexString(command));
        }
    }
}
