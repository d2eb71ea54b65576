/*
 * Checks whether this app holds notification-listener access and opens the system screen where the
 * user grants it.
 */
package com.lanremex.laxasfit.aider;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class PushAiderHelper {
    private static final PushAiderHelper instance = new PushAiderHelper();

    public static PushAiderHelper getAiderHelper() {
        return instance;
    }

    /**
     * This app has notification access.
     */
    public boolean isNotifyEnable(Context context) {
        // Checks by package only: any enabled listener of this package makes this true, not one
        // particular service class.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public void goToSettingNotificationAccess(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the Application, start the
        // settings screen.
        context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
