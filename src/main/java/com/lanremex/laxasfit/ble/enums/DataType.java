package com.lanremex.laxasfit.ble.enums;

/**
 * What the band link is doing: nothing special, or a data transfer.
 */
public enum DataType {
    NORMAL, SYNCHRONOUS
}
