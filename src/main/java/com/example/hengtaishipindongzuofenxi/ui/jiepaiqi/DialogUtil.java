/*
 * Builds a SweetDialog with the given message and returns it unshown, so the caller shows and
 * dismisses it.
 */
package com.example.hengtaishipindongzuofenxi.ui.jiepaiqi;

import android.content.Context;

public class DialogUtil {

    /**
     * 带提示文字的等待框
     */
    public static SweetDialog createLoadingDefault(Context context, String message) {
        return new SweetDialog(context, message);
    }
}
