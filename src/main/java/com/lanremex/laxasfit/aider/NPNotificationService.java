/*
 * Forwards other apps' notifications to the band, one per post, as a title and text message queued
 * and then pushed by MsgPushHelper.
 */
package com.lanremex.laxasfit.aider;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.lanremex.laxasfit.ble.MsgPushHelper;

/**
 * The notification listener: each posted notification of another app is queued for the band and pushed.
 */
public class NPNotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The app's own notifications are skipped, so its own posts are not sent back to the band.
        if (getPackageName().equals(sbn.getPackageName())) {
            return;
        }
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        // A missing title falls back to the posting package's name and a missing text to an empty
        // string, so addMsg never receives null.
        MsgPushHelper.getMsgPushHelper().addMsg(title == null ? sbn.getPackageName() : title.toString(),
                text == null ? "" : text.toString());
        MsgPushHelper.getMsgPushHelper().pushMsg();
    }
}
