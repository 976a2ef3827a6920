/*
 * EditText that puts a clear icon in the right compound drawable slot whenever it has focus and
 * text. The icon is refreshed on each text change and focus change. A touch released over the icon
 * area empties the field, which in turn hides the icon.
 */
package com.velnetor.tools.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velnetor.tools.R;

/**
 * 有内容且获得焦点时右侧显示清除按钮，点击清空
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // editTextStyle keeps the default EditText appearance in this constructor chain.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getResources().getDrawable(R.drawable.jrmf_b_btn_close);
        // Bounds are set here because setCompoundDrawables uses the drawable's own bounds.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // Returns early while the drawable is not assigned yet.
        if (mClearDrawable == null) return;
        Drawable[] ds = getCompoundDrawables();
        // The left, top and bottom drawables are kept as they are.
        setCompoundDrawables(ds[0], ds[1], hasFocus() && length() > 0 ? mClearDrawable : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
