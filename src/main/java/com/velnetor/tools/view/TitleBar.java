/*
 * FrameLayout that inflates its own layout, then styles itself from XML attributes, with resource
 * defaults for background color, title size and title color. The back ImageView is exposed so
 * callers can attach their own click handling, and the title text is set through setTitle.
 */
package com.velnetor.tools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetor.tools.R;

/**
 * 钱包页面的标题栏：返回按钮（id iv_back）与标题
 */
public class TitleBar extends FrameLayout {

    private ImageView ivBack;
    private TextView tvTitle;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // attachToRoot true adds the inflated views as children of this bar, so findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.jrmf_b_title_bar, this, true);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Jrmf_b_TitleBar);
        setBackgroundColor(a.getColor(R.styleable.Jrmf_b_TitleBar_backgroud, getResources().getColor(R.color.jrmf_b_title_bar_color)));
        // getDimension returns pixels, so the size is applied in PX units.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.Jrmf_b_TitleBar_title_size,
                getResources().getDimension(R.dimen.jrmf_b_title_bar_text_size)));
        tvTitle.setTextColor(a.getColor(R.styleable.Jrmf_b_TitleBar_title_color, getResources().getColor(R.color.jrmf_b_white)));
        // The TypedArray must be recycled once reading is done.
        a.recycle();
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
