/*
 * A shared yyyy-MM-dd format whose output does not depend on the device language.
 */
package com.ys.module.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    public static final SimpleDateFormat YYYY_MM_DD_DATA = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
}
