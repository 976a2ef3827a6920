/*
 * Builds a title bar from an inflated layout with a back icon, a title, right-side text and a
 * right icon. XML attributes set the title, the background color, a back-finish flag and the back
 * icon when the view is built. Callers change it later through setTitle, setBarColor, setRightIcon
 * and the view getters.
 */
package com.velnetor.rplib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;

public class ActionBarView extends LinearLayout {
    private ImageView  iv_back;
    private FrameLayout titleLayout;
    private TextView   tv_content;
    private TextView   tv_right;
    private ImageView  iv_right;
    private Context    context;
    private boolean    isBackFinish;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(attrs, defStyleAttr);
    }

    private void initView(AttributeSet attrs, int defStyleAttr) {
        // Inflates into this LinearLayout itself, so the child views become its children and can
        // be found from the returned root.
        View inflate = LayoutInflater.from(context).inflate(R.layout.jrmf_rp_layout_actionbar, this);
        titleLayout = (FrameLayout) inflate.findViewById(R.id.layout);
        tv_content = (TextView) inflate.findViewById(R.id.tv_content);
        tv_right = (TextView) inflate.findViewById(R.id.tv_right);
        iv_back = (ImageView) inflate.findViewById(R.id.iv_back);
        iv_right = (ImageView) inflate.findViewById(R.id.iv_right);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Jrmf_Rp_ActionBarView, defStyleAttr, 0);
        // Only attributes present in the XML or the style are visited, so isBackFinish stays false
        // unless jrmf_isBackFinish is set, even though the default below is true.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // library R fields are not constant, so no switch here
            if (attr == R.styleable.Jrmf_Rp_ActionBarView_jrmf_content) {
                String content = a.getString(attr);
                tv_content.setText(content);
            } else if (attr == R.styleable.Jrmf_Rp_ActionBarView_jrmf_bankground) {
                int bg = a.getColor(attr, getResources().getColor(R.color.jrmf_rp_title_bar));
                titleLayout.setBackgroundColor(bg);
            } else if (attr == R.styleable.Jrmf_Rp_ActionBarView_jrmf_isBackFinish) {
                this.isBackFinish = a.getBoolean(attr, true);
            } else if (attr == R.styleable.Jrmf_Rp_ActionBarView_jrmf_leftIcon) {
                Drawable left = a.getDrawable(attr);
                // The drawable becomes the back view's background, not its image source.
                iv_back.setBackgroundDrawable(left);
            }
        }
        // Returns the TypedArray to the framework pool; it must not be read afterward.
        a.recycle();
    }

    /**
     * 初始化标题成的背景色
     */
    public void setBarColor(String color) {
        if (color != null && color.length() > 0) {
            String iColor = color;
            // Adds the missing '#', so "FF0000" becomes "#FF0000". Null or empty input leaves the
            // color unchanged, and Color.parseColor throws IllegalArgumentException for text it
            // cannot parse.
            if (!color.startsWith("#")) {
                iColor = "#" + color;
            }
            titleLayout.setBackgroundColor(Color.parseColor(iColor));
        }
    }

    public ImageView getIvBack() {
        return iv_back;
    }

    public TextView getTvRight() {
        return tv_right;
    }

    public void setTitle(String title) {
        tv_content.setText(title);
    }

    public ImageView getIvRight() {
        return iv_right;
    }

    public void setRightIcon(Drawable icon) {
        // Setting an icon also makes the right image visible; nothing in this class hides it
        // again.
        if (iv_right != null) {
            iv_right.setImageDrawable(icon);
            iv_right.setVisibility(VISIBLE);
        }
    }
}
