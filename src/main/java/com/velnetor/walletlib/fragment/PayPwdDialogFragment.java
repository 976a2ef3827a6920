/*
 * Builds the dialog from its arguments, which must be set before it is shown: fromKey picks the
 * texts and the key the amount is read from. When the grid fills, the whole GridPasswordView goes
 * to the listener, so the caller can read or clear the entry itself. The exit icon dismisses the
 * dialog and the lower link calls forgetPwd; neither the grid nor the link reaches anyone if
 * setListener was never called.
 */
package com.velnetor.walletlib.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;

/**
 * The six-digit grid in a dialog: the recharge SMS code (fromKey 0, amount under
 * "jrmf_w_recharge") or the pay password of a withdrawal (fromKey 1, amount under "money").
 */
public class PayPwdDialogFragment extends DialogFragment implements View.OnClickListener {

    private PwdInputListener listener;
    private GridPasswordView passwordView;

    public interface PwdInputListener {
        void onFinish(GridPasswordView pwdView);

        void forgetPwd();
    }

    public void setListener(PwdInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jrmf_w_dialog_input_pwd, container, false);
        Bundle bundle = getArguments();
        // A missing fromKey reads as 0, which selects the SMS code texts.
        int fromKey = bundle.getInt("fromKey");
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        TextView moneyView = (TextView) view.findViewById(R.id.tv_money);
        TextView forgetView = (TextView) view.findViewById(R.id.tv_forget_pwd);
        // Only fromKey 0 changes the title and the link text; any other value keeps the layout's
        // texts and sets just the amount.
        if (fromKey == 0) {
            titleView.setText(getString(R.string.jrmf_w_input_code));
            moneyView.setText(getString(R.string.jrmf_w_recharge_money) + bundle.getString("jrmf_w_recharge"));
            forgetView.setText(getString(R.string.jrmf_w_req_code));
        } else {
            moneyView.setText(getString(R.string.jrmf_w_deposit_money) + bundle.getString("money"));
        }
        passwordView = (GridPasswordView) view.findViewById(R.id.gpv_pswd);
        // Only onInputFinish is overridden, so the dialog reacts once the grid is full and ignores
        // each keystroke.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String psw) {
                if (listener != null) {
                    listener.onFinish(passwordView);
                }
            }
        });
        forgetView.setOnClickListener(this);
        view.findViewById(R.id.iv_exit).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_exit) {
            dismiss();
        } else if (v.getId() == R.id.tv_forget_pwd && listener != null) {
            listener.forgetPwd();
        }
    }

    /**
     * Not in support-v4 r7: removes the dialog even after the activity saved its state.
     */
    public void dismissAllowingStateLoss() {
        FragmentManager manager = getFragmentManager();
        // Before attaching or after detaching there is no manager, and the call does nothing.
        if (manager != null) {
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
