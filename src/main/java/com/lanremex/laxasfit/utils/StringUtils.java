package com.lanremex.laxasfit.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {
    public static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The form in which user info travels to and from the server: Base64 of its UTF-8 bytes.
     */
    public static String encodeInfo(String info) {
        return info == null ? "" : Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeInfo(String info) {
        return new String(Base64.decode(info, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
