/*
 * Writes 03 7F frames whose two-byte payload is the acknowledged command key and a success byte,
 * queued through NotifyWriteUtils.
 */
package com.lanremex.laxasfit.ble;

import com.lanremex.laxasfit.ble.utils.NotifyWriteUtils;

public class HealthUtils {

    /**
     * 03 7F: acknowledges the band's command.
     */
    public static void sportAckSuccess(byte commandKey, byte success) {
        NotifyWriteUtils.getInstance().write(BleFrame.build(0x03, 0x7F, commandKey, success));
    }
}
