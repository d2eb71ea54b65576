package com.lanremex.laxasfit.ble.listener;

public interface BleStateListener {
    void onStartConnect();

    void onConnectSuccess();

    void onConnectFail(String address);

    void onDisConnected(String address);

    void onNotifySuccess(String uuid);

    void onNotifyFail(String uuid);
}
