/*
 * UUID strings for the band's GATT services, characteristics and the client configuration
 * descriptor, which MBleManager turns into UUIDs with UUID.fromString. They are written in upper
 * case because MBleManager compares them with equalsIgnoreCase or with upper-cased UUID text.
 */
package com.lanremex.laxasfit;

/**
 * The band's services and characteristics.
 */
public class BleConstants {
    public static final String DataServerUuid = "6E400001-B5A3-F393-E0A9-E50E24DCCA9F";
    public static final String DataWriteUuid = "6E400002-B5A3-F393-E0A9-E50E24DCCA9F";
    public static final String DataNotifyUuid = "6E400003-B5A3-F393-E0A9-E50E24DCCA9F";
    public static final String DeviceInfoServerUuid = "0000180A-0000-1000-8000-00805F9B34FB";
    public static final String DeviceInfoUuid = "00002A27-0000-1000-8000-00805F9B34FB";
    public static final String OTAServerUuid = "0000FE59-0000-1000-8000-00805F9B34FB";
    public static final String OTAWriteUuid = "8EC90001-F315-4F60-9FB8-838830DAEA50";
    public static final String OTANotifyUuid = "8EC90002-F315-4F60-9FB8-838830DAEA50";
    public static final String OTAServerUuid5610 = "00005610-0000-1000-8000-00805F9B34FB";
    public static final String OTANotifyUuid5610 = "00005611-0000-1000-8000-00805F9B34FB";
    public static final String ClientConfigUuid = "00002902-0000-1000-8000-00805F9B34FB";
}
