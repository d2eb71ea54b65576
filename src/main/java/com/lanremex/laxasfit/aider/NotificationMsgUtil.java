/*
 * Reports whether ActivityManager lists a running service whose class name equals the given
 * class's name.
 */
package com.lanremex.laxasfit.aider;

import android.app.ActivityManager;
import android.content.Context;

public class NotificationMsgUtil {

    /**
     * The service of this class is running.
     */
    public static boolean isServiceExisted(Context context, Class<?> clazz) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. On current Android versions
        // getRunningServices returns only the caller's own services, which is enough for this
        // check.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(clazz.getName())) {
                return true;
            }
        }
        return false;
    }
}
