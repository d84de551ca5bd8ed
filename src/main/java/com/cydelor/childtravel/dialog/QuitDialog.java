/*
 * Builds a title-less dialog with two buttons whose text and click handlers are set on the Builder
 * before create(). A button with a listener passes the click to that listener with the matching
 * DialogInterface button constant; a button without one only closes the dialog.
 */
package com.cydelor.childtravel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cydelor.childtravel.R;

/** The logout confirmation: a dialog on dialog_normal_layout with a confirm and a cancel button. */
public class QuitDialog extends Dialog {

    public QuitDialog(Context context) {
        super(context);
    }

    /**
     * Setters return the Builder so calls can be chained; setting a button twice keeps only the
     * last text and listener.
     */
    public static class Builder {
        private final Context context;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public QuitDialog create() {
            final QuitDialog dialog = new QuitDialog(context);
            // Must come before setContentView, because Android rejects window features requested
            // after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout must contain buttons with the ids positiveButton and negativeButton; bind
            // calls setText on them directly, so a missing one gives a NullPointerException.
            dialog.setContentView(R.layout.dialog_normal_layout);
            bind(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * dialog and listener are final because the anonymous click handler captures them; which
         * is BUTTON_POSITIVE or BUTTON_NEGATIVE, the value a DialogInterface.OnClickListener
         * receives.
         */
        private void bind(final QuitDialog dialog, Button button, String text,
                final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, the dialog is not dismissed here; the listener has
                    // to call dismiss itself if the dialog should close.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        // Without a listener the button only closes the dialog, so a negative
                        // button given text and a null listener acts as a plain cancel.
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
