/*
 * Stacks a label above an EditText in a vertical layout and gives both the same hintText
 * attribute, so the text sits in the box as its hint while empty and appears above it once the
 * label is shown. Visibility is decided in one place, focus(): the label shows when true is passed
 * or the box holds any text, and is otherwise INVISIBLE, which keeps its layout space. The
 * constructor calls it once for the starting state, and the text watcher calls focus(false) after
 * every edit, so emptying the box hides the label again even after an earlier focus(true).
 */
package com.velnetor.tools.view.floattextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.tools.R;

/**
 * 输入框：空时提示文字在框内，有内容或 focus(true) 后提示文字浮到上方
 */
public class FloatingLabelTextView extends LinearLayout {

    private TextView mHintTop;
    private EditText mEditText;

    public FloatingLabelTextView(Context context) {
        this(context, null);
    }

    public FloatingLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.jrmf_b_floating_label_text_view, this, true);
        mHintTop = (TextView) findViewById(R.id.textViewHintTop);
        mEditText = (EditText) findViewById(R.id.editText);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Jrmf_b_FloatingLabelTextView);
        String hint = a.getString(R.styleable.Jrmf_b_FloatingLabelTextView_hintText);
        if (a.hasValue(R.styleable.Jrmf_b_FloatingLabelTextView_jrmf_textSize)) {
            // getDimension returns pixels, so the size is applied in px; without the attribute the
            // layout's own text size stays.
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.Jrmf_b_FloatingLabelTextView_jrmf_textSize, 0));
        }
        a.recycle();
        mHintTop.setText(hint);
        mEditText.setHint(hint);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                focus(false);
            }
        });
        focus(false);
    }

    /**
     * @param focus true 时提示文字浮到上方并让输入框获得焦点
     */
    public void focus(boolean focus) {
        boolean up = focus || mEditText.length() > 0;
        mHintTop.setVisibility(up ? View.VISIBLE : View.INVISIBLE);
        if (focus) {
            mEditText.requestFocus();
            // Puts the cursor after the last character so typing continues the existing text.
            mEditText.setSelection(mEditText.length());
        }
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }
}
