/*
 * Writes the app's log file: init fixes the file in the app's files folder, then each initWrite
 * call appends one line starting with its time.
 */
package com.ys.module.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines, each with its time, to log.txt in the app's files folder.
 */
public class WriteLogUtils {
    private static File logFile;

    public static void init(Context context) {
        logFile = new File(context.getFilesDir(), "log.txt");
    }

    /**
     * synchronized keeps lines written from different threads whole.
     */
    public static synchronized void initWrite(String content) {
        // Lines sent before init are dropped.
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode and closed for every line; a write error is printed
        // and that line is lost.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
