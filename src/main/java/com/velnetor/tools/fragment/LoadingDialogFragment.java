/*
 * Loading dialog fragment built from its arguments: sendRp picks the style, the layout and the
 * message view, and only the regular variant runs the spinner animation. setCancelable decides
 * whether back can cancel it, and a cancel is reported to the listener.
 */
package com.velnetor.tools.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnetor.tools.R;

/**
 * 加载框（DialogDisplay.dialogLoading / dialogLoadingSendRp 使用）
 */
public class LoadingDialogFragment extends DialogFragment {

    /**
     * 用户取消加载框（返回键）时回调，页面可借此取消请求或关闭自己
     */
    public interface LoadingDialogListener {
        void onCancelLoading();
    }

    private LoadingDialogListener mListener;

    /**
     * The listener is a plain field, not part of the arguments.
     */
    static LoadingDialogFragment newInstance(String msg, boolean sendRp, boolean cancelable, LoadingDialogListener listener) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putBoolean("sendRp", sendRp);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg = getArguments().getString("msg");
        boolean sendRp = getArguments().getBoolean("sendRp");
        Dialog dialog = new Dialog(getActivity(), sendRp ? R.style.Jrmf_b_DialogTheme2 : R.style.Jrmf_b_DialogTheme);
        dialog.setContentView(sendRp ? R.layout.jrmf_b_dialog_progress2 : R.layout.jrmf_b_dialog_progress);
        // Outside touches never close it, whatever cancelable says.
        dialog.setCanceledOnTouchOutside(false);
        TextView textView = (TextView) dialog.findViewById(sendRp ? R.id.tv_send_rp_msg : R.id.textview_message);
        textView.setText(msg);
        // An empty or null message hides the text view instead of leaving a blank line.
        textView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        if (!sendRp) {
            // Starts the frame animation held by the regular layout's spinner image.
            ImageView spinner = (ImageView) dialog.findViewById(R.id.imageview_progress_spinner);
            ((AnimationDrawable) spinner.getDrawable()).start();
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a user cancel reaches here; removal through DialogDisplay.close does not notify the
        // listener.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancelLoading();
        }
    }
}
