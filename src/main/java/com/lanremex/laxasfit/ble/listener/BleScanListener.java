package com.lanremex.laxasfit.ble.listener;

import android.bluetooth.le.ScanResult;

import com.welie.blessed.BluetoothPeripheral;

public interface BleScanListener {
    void onScanStart();

    void onScanStop();

    void onScanFail();

    void onDiscoverDevice(BluetoothPeripheral device, ScanResult scanResult);
}
