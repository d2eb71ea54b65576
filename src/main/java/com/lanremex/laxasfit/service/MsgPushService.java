package com.lanremex.laxasfit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanremex.laxasfit.ble.MsgPushHelper;

/**
 * Started by MainActivity: pushes what is queued for the band.
 */
public class MsgPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MsgPushHelper.getMsgPushHelper().pushMsg();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
