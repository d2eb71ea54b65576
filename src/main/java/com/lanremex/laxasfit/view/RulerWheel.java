package com.lanremex.laxasfit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A wheel over a list of values; tells its listener the old and new value as it turns.
 */
public class RulerWheel extends NumberPicker {

    public interface OnWheelScrollListener {
        void onScrollingStarted(RulerWheel wheel);

        void onChanged(RulerWheel wheel, Object oldValue, Object newValue);

        void onScrollingFinished(RulerWheel wheel);
    }

    private List<String> data;

    public RulerWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWrapSelectorWheel(false);
    }

    public void setData(List<String> data) {
        this.data = data;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(data.size() - 1);
        setDisplayedValues(data.toArray(new String[0]));
    }

    /**
     * Shows the value at index (0 when it is out of range) on a wheel of 0..maxIndex.
     */
    public void setValue(int index, int maxIndex) {
        setMaxValue(maxIndex);
        setValue(index < 0 ? 0 : index);
    }

    public void setScrollingListener(OnWheelScrollListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onChanged(this, data.get(oldVal), data.get(newVal)));
    }
}
