/*
 * Tells from saved SpUtils values whether the login session is missing or has expired.
 */
package com.lanremex.laxasfit.utils;

import android.text.TextUtils;

import com.lanremex.laxasfit.sharedpreferences.SpUtils;

public class Utils {

    /**
     * No session is saved, or it has run out.
     */
    public static boolean isLoginExpire() {
        String authcode = (String) SpUtils.getData("key_login_authcode", "");
        long lastLoginTime = (long) SpUtils.getData("key_last_login_time", 0L);
        int expireTime = (int) SpUtils.getData("key_login_expire_time", 0);
        // expireTime is in seconds and is multiplied as a long: saved at 1,000,000 ms with 3600 s,
        // the session expires after 4,600,000 ms. An empty authcode counts as expired at once.
        return TextUtils.isEmpty(authcode) || System.currentTimeMillis() > lastLoginTime + expireTime * 1000L;
    }
}
