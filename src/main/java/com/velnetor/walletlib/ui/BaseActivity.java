package com.velnetor.walletlib.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.view.TitleBar;

/**
 * Base of the wallet's screens: sets the layout, finds the views, sets the listeners, then hands
 * the launch extras to initData. The user and token are those the wallet was opened with.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, LoadingDialogFragment.LoadingDialogListener {

    /** Set by MyWalletActivity.start for every wallet screen. */
    static String sUserId;
    static String sThirdToken;

    protected TitleBar titleBar;
    protected BaseActivity context;
    protected String userId;
    protected String thirdToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context = this;
        // Copied once per screen, so a later MyWalletActivity.start changes the statics but not
        // the user and token of screens already open.
        userId = sUserId;
        thirdToken = sThirdToken;
        CusActivityManager.getInstance().addActivity(this);
        // The order matters: initView finds the views that initListener and initData use. The
        // extras are null when the intent carried none.
        initView();
        initListener();
        initData(getIntent().getExtras());
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    protected abstract void initData(Bundle bundle);

    @Override
    public void onClick(View v) {
    }

    /** The loading dialog was closed by the user: its requests are no longer wanted. */
    @Override
    public void onCancelLoading() {
        OkHttpWork.getInstance().cancel(this);
    }

    @Override
    public void onDestroy() {
        // Removed from the manager before the framework's teardown.
        CusActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
