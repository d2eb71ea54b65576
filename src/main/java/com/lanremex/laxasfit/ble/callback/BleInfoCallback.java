package com.lanremex.laxasfit.ble.callback;

import com.lanremex.laxasfit.ble.bean.AlarmClockBean;
import com.lanremex.laxasfit.ble.enums.DeviceContro;
import com.lanremex.laxasfit.ble.enums.SettingSuccess;

import java.util.List;

/**
 * What BleDataUtils hands on from the band's frames.
 */
public interface BleInfoCallback {
    void callUserUpdate();

    void callAlarmclock(List<AlarmClockBean> alarmClockBeanList);

    void callDeviceContro(DeviceContro deviceContro);

    void callSettingSuccess(SettingSuccess settingSuccess, boolean success);

    void callSettingUpdate();
}
