/*
 * Builds bottom-sheet dialogs in code, with no layout file. layout puts a title, an optional
 * content view and two equal-width buttons in a white padded column, then pins the window to the
 * bottom at full width. Both Builder and MsgBottomDialog go through layout, so the look is defined
 * in one place. Each button runs its listener, if there is one, and then dismisses the dialog.
 */
package com.lanremex.laxasfit.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanremex.laxasfit.R;

/**
 * A dialog at the bottom of the screen: title, content, cancel and confirm.
 */
public class BottomDialog extends Dialog {

    /**
     * Receives the dialog that was clicked and runs before that dialog is dismissed.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog);
    }

    /**
     * Private, so instances come from Builder.
     */
    private BottomDialog(Context context) {
        super(context);
    }

    /**
     * Lays out the title, content and the two buttons; a null listener only dismisses.
     */
    static void layout(Dialog dialog, String title, View content, String cancel, OnClickListener onCancel,
                       String confirm, OnClickListener onConfirm) {
        Context context = dialog.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        // 16 dp converted to pixels: at density 2.0 this is 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        if (content != null) {
            root.addView(content);
        }
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        // Width 0 with weight 1 splits the row evenly between the buttons; -2 is WRAP_CONTENT
        // height.
        buttons.addView(button(dialog, cancel, onCancel), new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(button(dialog, confirm, onConfirm), new LinearLayout.LayoutParams(0, -2, 1));
        dialog.setContentView(root);
        // The window is set after setContentView. -1 is MATCH_PARENT width, so the sheet spans the
        // bottom of the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(-1, -2);
    }

    private static Button button(Dialog dialog, String text, OnClickListener listener) {
        Button button = new Button(dialog.getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog);
            }
            // Dismiss follows the listener whatever it does, so no button leaves the dialog open.
            dialog.dismiss();
        });
        return button;
    }

    public static class Builder {
        private final Context context;
        private View content;
        private String title;
        private OnClickListener onConfirm;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnConfirmClickListener(OnClickListener onConfirm) {
            this.onConfirm = onConfirm;
            return this;
        }

        public BottomDialog build() {
            BottomDialog dialog = new BottomDialog(context);
            // Builder has no cancel setter: the cancel button always shows the cancenl string and
            // only dismisses.
            layout(dialog, title, content, context.getString(R.string.cancenl), null,
                    context.getString(R.string.text_confirm), onConfirm);
            return dialog;
        }
    }
}
