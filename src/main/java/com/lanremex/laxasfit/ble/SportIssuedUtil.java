package com.lanremex.laxasfit.ble;

public class SportIssuedUtil {

    /**
     * 03 01: real-time steps on or off.
     */
    public static byte[] realTimeStep(boolean on) {
        return BleFrame.build(0x03, 0x01, BleFrame.onOff(on));
    }
}
