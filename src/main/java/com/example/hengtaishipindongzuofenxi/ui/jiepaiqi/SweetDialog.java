/*
 * A loading dialog built entirely in code, with a spinner and the message side by side in a
 * horizontal row and no title bar.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 转圈加提示文字的等待框
 */
public class SweetDialog extends Dialog {

    public SweetDialog(Context context, String message) {
        super(context);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 20 dp to pixels, so at density 2.0 this is 40 px. It pads the whole row and
        // separates the text from the spinner.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setPadding(padding, 0, 0, 0);
        layout.addView(tvMessage);
        setContentView(layout);
        // Only outside touches are blocked. Cancelable is left at its default, so the back key can
        // still close the dialog.
        setCanceledOnTouchOutside(false);
    }
}
