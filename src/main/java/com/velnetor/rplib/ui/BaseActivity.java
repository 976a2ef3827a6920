/*
 * Base of the envelope screens. onCreate records the context, registers the screen with the
 * activity manager and reads the user extras. It then sets the layout and calls initView,
 * initListener and both initData overloads, in that order. Subclasses override only the hooks they
 * need, and clicks are routed from onClick(View) to onClick(int) by view id. userid and thirdToken
 * are static, so every subclass shares one pair.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnetor.rplib.R;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;

/**
 * 红包界面的基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        LoadingDialogFragment.LoadingDialogListener {
    public Activity context;
    public ActionBarView actionBarView;
    /** 其后的界面不再传入，保留最近一次传入的值 */
    protected static String userid, thirdToken;
    protected String username, usericon;
    protected boolean mOnRestore;
    /**
     * Default money cap of 200 for subclasses. Nothing in this class changes it.
     */
    protected float maxLimitMoney = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // True when the system recreates the screen from saved state, which lets subclasses tell a
        // restore from a fresh start.
        mOnRestore = savedInstanceState != null;
        // Paired with removeActivity in onDestroy.
        CusActivityManager.getInstance().addActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (StringUtil.isNotEmpty(extras.getString("userId"))) userid = extras.getString("userId");
            if (StringUtil.isNotEmpty(extras.getString("thirdToken"))) thirdToken = extras.getString("thirdToken");
            // Unlike the two static values, username and usericon are overwritten on every start
            // and become null when the extras lack them.
            username = extras.getString("userName");
            usericon = extras.getString("userIcon");
        }
        // The layout must be set before any findViewById call, because actionBarView and every
        // later hook depend on the inflated views.
        setContentView(getLayoutId());
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        initView();
        initListener();
        // Both overloads run every time. extras is null when the intent carries none, so an
        // override must check it before reading the bundle.
        initData(extras);
        initData(extras, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CusActivityManager.getInstance().removeActivity(this);
    }

    public abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    protected void initData(Bundle bundle) {
    }

    protected void initData(Bundle bundle, Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        // Routes every registered click to the id-based hook, so subclasses compare ids without
        // casting views.
        onClick(v.getId());
    }

    public void onClick(int id) {
    }

    /**
     * Sets both enabled and clickable, so the view looks disabled and ignores taps at the same
     * time.
     */
    public void setClickable(View view, boolean clickable) {
        view.setEnabled(clickable);
        view.setClickable(clickable);
    }

    @Override
    public void onCancelLoading() {
    }

    /**
     * Writes the current static userid to SPManager under the key userId. Callers choose when this
     * happens.
     */
    protected void saveUserId() {
        SPManager.getInstance().putString(context, "userId", userid);
    }
}
