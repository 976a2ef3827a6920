/*
 * Singleton entry point for loading dialogs and two-button dialogs. Loading dialogs go into the
 * page's support FragmentManager under one of two tags, regular or send-envelope. Each show first
 * removes any dialog under the same tag, so a page has at most one of each kind. Closing looks the
 * fragment up by tag, so it can be called repeatedly or when no dialog is open. For a context that
 * is not a FragmentActivity, or is finishing, show and close do nothing.
 */
package com.velnetor.tools.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * 加载框与提示框的入口。加载框按 tag 放在页面的 FragmentManager 中，关闭可重复调用
 */
public class DialogDisplay {

    private static final String TAG_LOADING = "jrmf_loading";
    private static final String TAG_LOADING_SEND_RP = "jrmf_loading_send_rp";
    private static DialogDisplay sInstance;
    /**
     * One-shot flag: each dialogLeftAndRight reads it and then resets it to true.
     */
    private boolean mCanceledOnTouchOutside = true;

    private DialogDisplay() {
    }

    public static synchronized DialogDisplay getInstance() {
        if (sInstance == null) {
            sInstance = new DialogDisplay();
        }
        return sInstance;
    }

    /**
     * 只作用于接下来创建的提示框
     */
    public DialogDisplay setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public void dialogLoading(Context context, String msg) {
        dialogLoading(context, msg, null, true);
    }

    public void dialogLoading(Context context, String msg, LoadingDialogFragment.LoadingDialogListener listener) {
        dialogLoading(context, msg, listener, true);
    }

    public void dialogLoading(Context context, String msg, LoadingDialogFragment.LoadingDialogListener listener, boolean cancelable) {
        // Regular loading style; cancelable decides whether the back key cancels it and notifies
        // the listener.
        show(context, TAG_LOADING, LoadingDialogFragment.newInstance(msg, false, cancelable, listener));
    }

    public void dialogCloseLoading(Context context) {
        close(context, TAG_LOADING);
    }

    public void dialogLoadingSendRp(Context context, String msg, LoadingDialogFragment.LoadingDialogListener listener) {
        // Send-envelope style, never cancelable by the user.
        show(context, TAG_LOADING_SEND_RP, LoadingDialogFragment.newInstance(msg, true, false, listener));
    }

    public void dialogCloseLoadingSendRp(Context context) {
        close(context, TAG_LOADING_SEND_RP);
    }

    /**
     * 只创建提示框，由调用者 show
     */
    public InputPwdErrorDialogFragment dialogLeftAndRight(Context context, String msg, String left, String right,
                                                          InputPwdErrorDialogFragment.InputPwdErrorListener listener) {
        InputPwdErrorDialogFragment fragment = InputPwdErrorDialogFragment.newInstance(msg, left, right, mCanceledOnTouchOutside, listener, null);
        mCanceledOnTouchOutside = true;
        return fragment;
    }

    public InputPwdErrorDialogFragment dialogLeftAndRight(Context context, String msg, String left, String right,
                                                          InputPwdErrorDialogFragment.OnDialogListener listener) {
        InputPwdErrorDialogFragment fragment = InputPwdErrorDialogFragment.newInstance(msg, left, right, mCanceledOnTouchOutside, null, listener);
        mCanceledOnTouchOutside = true;
        return fragment;
    }

    private void show(Context context, String tag, LoadingDialogFragment fragment) {
        FragmentManager fm = fragmentManager(context);
        if (fm == null) {
            return;
        }
        // Removing first keeps a repeated show from stacking a second dialog under the same tag.
        close(context, tag);
        // commitAllowingStateLoss lets this run after the activity has saved its state, where
        // commit would throw.
        fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    private void close(Context context, String tag) {
        FragmentManager fm = fragmentManager(context);
        if (fm == null) {
            return;
        }
        try {
            // Runs a just-committed add, so a show followed at once by a close still finds and
            // removes the dialog; the exception is skipped when a transaction is already running.
            fm.executePendingTransactions();
        } catch (IllegalStateException ignored) {
            // 正在执行其他事务时调用
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private static FragmentManager fragmentManager(Context context) {
        // A null here turns show and close into no-ops.
        if (!(context instanceof FragmentActivity) || ((FragmentActivity) context).isFinishing()) {
            return null;
        }
        return ((FragmentActivity) context).getSupportFragmentManager();
    }
}
