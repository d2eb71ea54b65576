package com.lanremex.laxasfit.ble.bean;

/**
 * An alarm clock of the band.
 */
public class AlarmClockBean {
}
