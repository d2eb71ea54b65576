/*
 * Lets a RecyclerView's rows be dragged vertically and hands each step to the OnItemTouchListener
 * as adapter positions; swiping is switched off.
 */
package com.lanremex.laxasfit.function.home.activity.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lanremex.laxasfit.function.home.activity.listener.OnItemTouchListener;

/**
 * Drags rows up and down; each move goes to the listener.
 */
public class MyItemTouchHelper extends ItemTouchHelper.Callback {
    private final OnItemTouchListener listener;

    public MyItemTouchHelper(OnItemTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The drag flags are up and down and the swipe flags are 0, so a swipe never leads to
        // onSwiped.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // The listener's result is returned as is; true tells ItemTouchHelper that the row has
        // moved to the target.
        return listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onSwiped(viewHolder.getAdapterPosition());
    }
}
