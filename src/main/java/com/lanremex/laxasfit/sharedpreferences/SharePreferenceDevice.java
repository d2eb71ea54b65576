/*
 * Saves and reads the bound band as JSON under one key through SpUtils. Reading gives null until a
 * band is saved, and SpUtils.init must run first.
 */
package com.lanremex.laxasfit.sharedpreferences;

import android.content.Context;

public class SharePreferenceDevice {
    private static final String KEY_DEVICE = "key_device";

    public static DeviceBean readShareDevice(Context context) {
        return SpUtils.getShareData(KEY_DEVICE, DeviceBean.class);
    }

    public static void saveShareDevice(Context context, DeviceBean deviceBean) {
        SpUtils.saveJsonData(KEY_DEVICE, deviceBean);
    }
}
