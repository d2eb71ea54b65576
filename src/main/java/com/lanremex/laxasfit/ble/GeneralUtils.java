package com.lanremex.laxasfit.ble;

public class GeneralUtils {

    /**
     * 04 01: asks the band for its firmware version and OTA code.
     */
    public static byte[] requestOTAInfo() {
        return BleFrame.build(0x04, 0x01);
    }
}
