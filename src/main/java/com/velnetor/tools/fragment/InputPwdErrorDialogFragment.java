/*
 * Two-button message dialog, created by DialogDisplay.dialogLeftAndRight and shown by the caller.
 * The texts travel in the arguments; newInstance sets the outside-touch flag and both listener
 * kinds as fields. A button tap calls whichever listeners are set, for left or right, then
 * dismisses. mShowing makes dismissal run at most once per show.
 */
package com.velnetor.tools.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.velnetor.tools.R;

/**
 * 提示框：一段文字与左右两个按钮；点任一按钮先通知监听者，再关闭自己
 */
public class InputPwdErrorDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface InputPwdErrorListener {
        void onLeft();

        void onRight();
    }

    public interface OnDialogListener {
        void onLeftListener();

        void onRightListener();
    }

    private InputPwdErrorListener mListener;
    private OnDialogListener mDialogListener;
    private boolean mCanceledOnTouchOutside = true;
    /**
     * Set by show and cleared by the first dismiss or onDismiss, which guards both against a
     * second run.
     */
    private boolean mShowing;

    static InputPwdErrorDialogFragment newInstance(String msg, String left, String right, boolean canceledOnTouchOutside,
                                                   InputPwdErrorListener listener, OnDialogListener dialogListener) {
        InputPwdErrorDialogFragment fragment = new InputPwdErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putString("left", left);
        args.putString("right", right);
        fragment.setArguments(args);
        // Only the three texts go into the arguments; these values are set on the instance
        // directly.
        fragment.mCanceledOnTouchOutside = canceledOnTouchOutside;
        fragment.mListener = listener;
        fragment.mDialogListener = dialogListener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.jrmf_b_dialog);
        dialog.setContentView(R.layout.jrmf_b_dialog_pwd_error);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        ((TextView) dialog.findViewById(R.id.textview_message)).setText(getArguments().getString("msg"));
        TextView left = (TextView) dialog.findViewById(R.id.tv_left);
        TextView right = (TextView) dialog.findViewById(R.id.tv_right);
        left.setText(getArguments().getString("left"));
        right.setText(getArguments().getString("right"));
        left.setOnClickListener(this);
        right.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Any view other than tv_left counts as right; only the two buttons have this listener.
        boolean isLeft = v.getId() == R.id.tv_left;
        // When both listener kinds are set, both are notified, InputPwdErrorListener first.
        if (mListener != null) {
            if (isLeft) mListener.onLeft();
            else mListener.onRight();
        }
        if (mDialogListener != null) {
            if (isLeft) mDialogListener.onLeftListener();
            else mDialogListener.onRightListener();
        }
        // Dismissed after the listeners run, so they see the dialog still open.
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        mShowing = true;
        super.show(manager, tag);
    }

    /**
     * 可重复调用：已关闭时不再处理
     */
    @Override
    public void dismiss() {
        if (mShowing) {
            mShowing = false;
            super.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Handles a dialog closed by back or by an outside touch; when dismiss() has already
        // cleared the flag, this second notification is skipped.
        if (mShowing) {
            mShowing = false;
            super.onDismiss(dialog);
        }
    }
}
