package com.lanremex.laxasfit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import java.util.List;

public class ChooserUtils {

    /**
     * A single-choice dialog; the chosen index goes to the handler as msg.what = what, msg.obj = index.
     */
    public static void showSingleDialog(Activity activity, String title, int what, Handler handler, String selected, List<String> items) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), items.indexOf(selected), (dialog, which) -> {
                    Message.obtain(handler, what, which).sendToTarget();
                    dialog.dismiss();
                })
                .show();
    }
}
