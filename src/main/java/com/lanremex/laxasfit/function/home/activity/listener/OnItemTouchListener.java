/*
 * Callbacks for a row dragged between two positions or swiped away.
 */
package com.lanremex.laxasfit.function.home.activity.listener;

public interface OnItemTouchListener {
    boolean onMove(int fromPosition, int toPosition);

    void onSwiped(int position);
}
