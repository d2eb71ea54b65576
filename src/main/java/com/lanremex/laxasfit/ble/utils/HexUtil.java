package com.lanremex.laxasfit.ble.utils;

public class HexUtil {

    /**
     * "AB:01:FF", upper case, "" for null.
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            if (builder.length() > 0) {
                builder.append(':');
            }
            builder.append(formatHexString(b).toUpperCase());
        }
        return builder.toString();
    }

    /**
     * Two hex digits a byte, separators (":" or " ") allowed.
     */
    public static byte[] hexStringToBytes(String hex) {
        hex = hex.replace(":", "").replace(" ", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The low byte as two lower-case hex digits.
     */
    public static String formatHexString(int value) {
        return String.format("%02x", value & 0xFF);
    }

    public static String encodeHexStr(byte[] data) {
        return toHexString(data).replace(":", "");
    }
}
