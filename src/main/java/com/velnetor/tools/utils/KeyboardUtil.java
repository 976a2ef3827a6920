/*
 * Shows or hides the soft keyboard through InputMethodManager. popInputMethod focuses a field and
 * shows the keyboard after a 200 ms delay. The two hide methods take the window token either from
 * the focused view or from a given field.
 */
package com.velnetor.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    /**
     * 输入框获取焦点并弹出输入法（页面初始化时调用，故延迟执行）
     */
    public static void popInputMethod(final EditText editText) {
        editText.requestFocus();
        // Focus is requested again inside the delayed task because showSoftInput only acts on a
        // view that has focus.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    public static void hideKeyboard(Context context) {
        // Only an Activity has a current focus to read; any other context, or no focused view,
        // leaves the keyboard as it is.
        if (!(context instanceof Activity)) return;
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void closeSoftKeyboard(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
