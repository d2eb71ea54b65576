/*
 * Stand-in for the BLESSED library's peripheral (no registry here serves it): wraps a discovered
 * BluetoothDevice with the one member the app calls.
 */
package com.welie.blessed;

import android.bluetooth.BluetoothDevice;

public class BluetoothPeripheral {
    private final BluetoothDevice device;

    public BluetoothPeripheral(BluetoothDevice device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }
}
