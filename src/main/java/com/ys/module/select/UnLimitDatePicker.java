/*
 * Wraps a DatePickerDialog that opens at the given yyyy-MM-dd date. show opens it, and the chosen
 * day goes to the listener as a Date together with the picker view.
 */
package com.ys.module.select;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date picker with no lower or upper limit, opened at a yyyy-MM-dd date.
 */
public class UnLimitDatePicker {

    public interface OnDateSelectListener {
        void onDateSelect(Date date, View v);
    }

    private final DatePickerDialog dialog;

    public UnLimitDatePicker(Context context, String date, OnDateSelectListener listener) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar selected = Calendar.getInstance();
            // Calendar and the callback both use zero-based months, so month passes through
            // unchanged. The time of day stays that of the moment the day was picked.
            selected.set(year, month, day);
            listener.onDateSelect(selected.getTime(), view);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }
}
