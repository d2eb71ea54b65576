/*
 * Starts a version check as soon as it is built: a signed query goes to the server, and the
 * reply's version name is compared with the installed one. When the server's version is newer, a
 * dialog offers to open the reply's URL in a viewer. Success and failure both post the same
 * EventBus string, so listeners go on either way. isSuccess tells whether a reply came.
 */
package com.lanremex.laxasfit.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.network.NetWorkManager;
import com.ys.module.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Asks the server for the newest app version and offers it when it is newer than this one.
 */
public class AppUpdateUtils {
    /**
     * Set only inside the reply callback, so it stays false before the reply and on failure.
     */
    private boolean success = false;

    public AppUpdateUtils(Context context) {
        Map<String, String> map = com.lanremex.laxasfit.Constans.getPubQueryMap();
        map.put("app_type", "1");
        // Signed last so the sign covers app_type; SignUtils leaves any existing sign entry out of
        // its own input.
        map.put("sign", SignUtils.getSign(map, true));
        NetWorkManager.toSubscribe(NetWorkManager.getRequest().getAppVersion(map), bean -> {
            success = true;
            if (isNewer(bean.getVersion_name(), AppUtils.getVersion(context))) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.app_update_title)
                        .setMessage(context.getString(R.string.app_update_text, bean.getVersion_name()))
                        .setNegativeButton(R.string.cancenl, null)
                        .setPositiveButton(R.string.update_text, (dialog, which) ->
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()))))
                        .show();
            }
            // Posted whether or not a dialog was shown, after the check is done.
            EventBus.getDefault().post("event_get_updatev3");
        }, throwable -> EventBus.getDefault().post("event_get_updatev3"));
    }

    /**
     * Dotted versions compared part by part: "1.2.10" is newer than "1.2.9".
     */
    static boolean isNewer(String newest, String current) {
        String[] a = newest == null ? new String[0] : newest.split("\\.");
        String[] b = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing parts count as 0, so "1.2" against "1.2.0" is equal and gives false. Every
            // part must be a whole number, or parseInt throws.
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                // The first part that differs decides: "1.2.10" against "1.2.9" reaches 10 against
                // 9 and returns true.
                return x > y;
            }
        }
        return false;
    }

    public boolean isSuccess() {
        return success;
    }
}
