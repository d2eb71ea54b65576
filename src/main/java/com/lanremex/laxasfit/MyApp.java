/*
 * Sets up the app's singletons once per process and keeps the Application in a static field for
 * getApplication().
 */
package com.lanremex.laxasfit;

import android.app.Application;

import com.lanremex.laxasfit.appstatus.AppStatusHelper;
import com.lanremex.laxasfit.ble.MBleManager;
import com.lanremex.laxasfit.sharedpreferences.SpUtils;
import com.lhzl.skin.SkinManager;
import com.ys.module.log.WriteLogUtils;

import java.io.File;

public class MyApp extends Application {
    private static MyApp application;

    public static MyApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication() returns null until this assignment runs.
        application = this;
        SpUtils.init(this);
        SkinManager.getInstance().init(this);
        WriteLogUtils.init(this);
        MBleManager.getInstance().init(this);
        AppStatusHelper.getInstance().init(this);
        // CONTACT_FILE_PATH stays null until this line, so code that reads it must run after
        // onCreate.
        Constans.CONTACT_FILE_PATH = new File(getFilesDir(), "contacts.bin").getPath();
    }
}
