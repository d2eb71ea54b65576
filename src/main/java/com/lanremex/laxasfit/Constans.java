package com.lanremex.laxasfit;

import com.lanremex.laxasfit.sharedpreferences.SpUtils;

import java.util.HashMap;
import java.util.Map;

public class Constans {
    /**
     * The contacts file sent to the band, in the app's files folder (set by MyApp).
     */
    public static String CONTACT_FILE_PATH;

    /**
     * Guards the app's own receivers before API 33 (declared in the manifest, signature level).
     */
    public static final String RECEIVER_PERMISSION = "com.lanremex.laxasfit.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";

    /**
     * The fields every request carries: the session and the time in seconds.
     */
    public static Map<String, String> getPubQueryMap() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", (String) SpUtils.getData("key_user_id", ""));
        map.put("authcode", (String) SpUtils.getData("key_login_authcode", ""));
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return map;
    }
}
