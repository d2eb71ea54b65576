/*
 * Shows a list of EditCardBean rows, each a plain TextView built in code with the bean's icon on
 * its left and its item as text, and reports a tap to one optional listener. updateData replaces
 * the whole list and redraws it, and getDataList hands out the same backing list the rows are
 * bound from.
 */
package com.lanremex.laxasfit.function.home.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanremex.laxasfit.bean.EditCardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a card's icon and label.
 */
public class EditCardRecyclerAdapter extends RecyclerView.Adapter<EditCardRecyclerAdapter.Holder> {

    /**
     * Called with the tapped row view, its bean and its position at the time of the tap.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, EditCardBean item, int position);
    }

    private final Context context;
    private final List<EditCardBean> dataList = new ArrayList<>();
    private OnItemClickListener listener;

    public EditCardRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<EditCardBean> list) {
        dataList.clear();
        // Copies the given items, so later changes to the caller's list don't reach the adapter
        // until the next call.
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy; changes made to it show only after a notify call.
     */
    public List<EditCardBean> getDataList() {
        return dataList;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        // 16 dp in pixels, used for the padding and the icon gap; at density 2.0 that is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setCompoundDrawablePadding(padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the row is full width and as high as its
        // text.
        row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EditCardBean bean = dataList.get(position);
        holder.label.setText(bean.getItem());
        holder.label.setCompoundDrawablesWithIntrinsicBounds(bean.getIcon(), 0, 0, 0);
        holder.label.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the row is tapped, not when it is bound, so it stays
                // right after rows move.
                listener.onItemClick(v, bean, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
