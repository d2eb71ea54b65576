/*
 * Builder collects a title, a message, a description, and a text and listener for each of the two
 * buttons. build lays these out through BottomDialog.layout, with the message and description
 * sharing one text view. The dialog it makes cannot be cancelled with back or an outside touch.
 */
package com.lanremex.laxasfit.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A bottom dialog with a message, a description and two actions.
 */
public class MsgBottomDialog extends Dialog {

    private MsgBottomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String msg;
        private String des;
        private String cancelText;
        private String confirmText;
        private BottomDialog.OnClickListener onCancel;
        private BottomDialog.OnClickListener onConfirm;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        /**
         * Text and listener are set together; a null listener makes the button only dismiss.
         */
        public Builder setOnCancelClickListener(String text, BottomDialog.OnClickListener listener) {
            this.cancelText = text;
            this.onCancel = listener;
            return this;
        }

        public Builder setOnConfirmClickListener(String text, BottomDialog.OnClickListener listener) {
            this.confirmText = text;
            this.onConfirm = listener;
            return this;
        }

        public MsgBottomDialog build() {
            TextView content = new TextView(context);
            // A blank line separates message and description. An unset msg or des shows as "null"
            // through string concatenation.
            content.setText(msg + "\n\n" + des);
            MsgBottomDialog dialog = new MsgBottomDialog(context);
            BottomDialog.layout(dialog, title, content, cancelText, onCancel, confirmText, onConfirm);
            // Only the two buttons close it, since each dismisses after its listener runs.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
