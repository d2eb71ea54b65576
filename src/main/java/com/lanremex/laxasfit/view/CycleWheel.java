/*
 * A NumberPicker of whole weights whose values are shown with a kg or lb suffix.
 */
package com.lanremex.laxasfit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A wheel of whole weights, in kg or lb.
 */
public class CycleWheel extends NumberPicker {
    private boolean metric = true;

    public CycleWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The formatter reads metric each time it formats, so 70 shows as "70 kg" or "70 lb".
        setFormatter(value -> value + (metric ? " kg" : " lb"));
    }

    public void setMetric(boolean metric) {
        this.metric = metric;
    }

    public void setValue(int min, int max, int current) {
        // The bounds are set before the value so that current is judged against the new range.
        setMinValue(min);
        setMaxValue(max);
        setValue(current);
    }

    public int getCurrValue() {
        return getValue();
    }
}
