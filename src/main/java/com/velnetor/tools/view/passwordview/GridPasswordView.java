/*
 * Draws a row of cells over a hidden EditText taken from the inflated layout: the keyboard types
 * into that EditText, and every change redraws the cells through showCells and then notifies the
 * listener. The cell count, the maximum input length and the finish check all use the same length
 * attribute, so a full grid means exactly that many characters. The background is a filled
 * GradientDrawable with a stroke, and cells are separated by divider views of the same line color.
 * Clicking anywhere on the view calls forceInputViewGetFocus, which focuses the hidden input and
 * asks for the soft keyboard.
 */
package com.velnetor.tools.view.passwordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.R;

/**
 * 格子密码框（默认 6 格）：输入在隐藏的输入框中，每格显示一位（掩码或明文）
 */
public class GridPasswordView extends LinearLayout {

    /**
     * 红包与钱包两处用了不同的方法名，两组都会回调，按需覆写
     */
    public static abstract class OnPasswordChangedListener {
        /** 每次输入变化 */
        public void onTextChanged(String psw) {
        }

        /** 输满 */
        public void onInputFinish(String psw) {
        }

        /** 每次输入变化 */
        public void onChanged(String psw) {
        }

        /** 输满 */
        public void onFinish(String psw) {
        }
    }

    /**
     * Indexed by the gpvPasswordType attribute, default 0: 0 a numeric password, 1 a text
     * password, 2 a visible text password, 3 a web password; the attribute must stay within 0 to
     * 3.
     */
    private static final int[] INPUT_TYPES = {
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD};

    private EditText mInputView;
    private TextView[] mCells;
    /**
     * Text put in each filled cell while masked; an absent or empty attribute falls back to a dot.
     */
    private String mTransformation;
    /**
     * False until setPasswordVisibility(true), so cells start masked.
     */
    private boolean mVisible;
    private OnPasswordChangedListener mListener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Jrmf_b_GridPasswordView);
        int textColor = a.getColor(R.styleable.Jrmf_b_GridPasswordView_gpvTextColor, 0xff333333);
        float textSize = a.getDimension(R.styleable.Jrmf_b_GridPasswordView_gpvTextSize, 0);
        int lineColor = a.getColor(R.styleable.Jrmf_b_GridPasswordView_gpvLineColor, 0xffcccccc);
        int gridColor = a.getColor(R.styleable.Jrmf_b_GridPasswordView_gpvGridColor, 0xffffffff);
        int lineWidth = a.getDimensionPixelSize(R.styleable.Jrmf_b_GridPasswordView_gpvLineWidth, 1);
        // Default 6; becomes both the number of cells and the input's maximum length.
        int length = a.getInt(R.styleable.Jrmf_b_GridPasswordView_gpvPasswordLength, 6);
        mTransformation = a.getString(R.styleable.Jrmf_b_GridPasswordView_gpvPasswordTransformation);
        int type = a.getInt(R.styleable.Jrmf_b_GridPasswordView_gpvPasswordType, 0);
        a.recycle();
        if (mTransformation == null || mTransformation.length() == 0) {
            mTransformation = "●";
        }

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(gridColor);
        bg.setStroke(lineWidth, lineColor);
        setBackgroundDrawable(bg);
        // Padding equal to the stroke width keeps the cells inside the drawn border instead of
        // covering it.
        setPadding(lineWidth, lineWidth, lineWidth, lineWidth);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.jrmf_b_gridpasswordview, this, true);
        mInputView = (EditText) findViewById(R.id.idbet_inputview);
        mInputView.setInputType(INPUT_TYPES[type]);
        // The length filter stops input at the cell count, so showCells never gets more characters
        // than there are cells.
        mInputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        mCells = new TextView[length];
        for (int i = 0; i < length; i++) {
            // Dividers go only between cells: 6 cells get 5 dividers, each lineWidth wide.
            if (i > 0) {
                View divider = inflater.inflate(R.layout.jrmf_b_divider, this, false);
                divider.setBackgroundColor(lineColor);
                addView(divider, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT));
            }
            mCells[i] = (TextView) inflater.inflate(R.layout.jrmf_b_textview, this, false);
            mCells[i].setTextColor(textColor);
            // A size of 0, the default, keeps the text size from the cell layout.
            if (textSize > 0) {
                mCells[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            // Width 0 with weight 1 gives every cell an equal share of the row.
            addView(mCells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cells are redrawn before the listener check, so the grid updates even with no
                // listener set.
                showCells();
                String psw = s.toString();
                if (mListener == null) return;
                mListener.onTextChanged(psw);
                mListener.onChanged(psw);
                // Both finish callbacks fire, after both change callbacks, on each change that
                // leaves the text at full length.
                if (psw.length() == mCells.length) {
                    mListener.onInputFinish(psw);
                    mListener.onFinish(psw);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
    }

    private void showCells() {
        String psw = getPassWord();
        for (int i = 0; i < mCells.length; i++) {
            // Example with 6 cells, masked, text 12: cells 0 and 1 show the mask and cells 2 to 5
            // are emptied; when visible they show 1 and 2 instead.
            mCells[i].setText(i >= psw.length() ? "" : mVisible ? String.valueOf(psw.charAt(i)) : mTransformation);
        }
    }

    public String getPassWord() {
        return mInputView.getText().toString();
    }

    public void clearPassword() {
        // Goes through the text watcher, so the cells empty and the change callbacks receive an
        // empty string.
        mInputView.setText("");
    }

    public EditText getEditText() {
        return mInputView;
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        mListener = listener;
    }

    /**
     * @param visible true 明文显示（验证码），false 掩码（密码）
     */
    public void setPasswordVisibility(boolean visible) {
        mVisible = visible;
        showCells();
    }

    public void forceInputViewGetFocus() {
        // The input is made focusable first, since requestFocus has no effect on a view that
        // cannot take focus.
        mInputView.setFocusable(true);
        mInputView.setFocusableInTouchMode(true);
        mInputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mInputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
