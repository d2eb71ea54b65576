package com.lanremex.laxasfit.ble.enums;

/**
 * What the band asks of the phone.
 */
public enum DeviceContro {
    DEVICE_OPEN_PHOTO, DEVICE_CLOSR_HEART_TEST, DEVICE_FIND_PHONE
}
