/*
 * Inflates a layout once and wraps it in a PopupWindow of the given size, calling the subclass
 * hooks during construction.
 */
package com.zenvora.chat.aliwalletlib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup of one layout: subclasses bind its views in initView and initEvent and may set the
 * window up further in initWindow.
 */
public abstract class CommonPopupWindow {
    private final View contentView;
    private final PopupWindow popupWindow;

    public CommonPopupWindow(Context context, int layoutRes, int w, int h) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // initView and initEvent run before popupWindow is assigned, so getPopupWindow returns
        // null inside them; subclass fields with initializers are also still unset here.
        initView();
        initEvent();
        // The final true makes the window focusable.
        popupWindow = new PopupWindow(contentView, w, h, true);
        // initWindow runs last, after the window exists; an override should call super to keep the
        // transparent background and the dismissal on an outside touch.
        initWindow();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected void initWindow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }
}
