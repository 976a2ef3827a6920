/*
 * Asks for the current six-digit trade password, checks it with the server and, on success, opens
 * the screen chosen by the launch mode before closing itself. Entry is submitted either by the
 * next button or automatically once the grid is full. In mode 2 it continues to SetPayPwdActivity
 * with the validation token the server returned. In mode 1 it opens IdentityAuthenActivity in its
 * direct-submit mode 3.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.TradePwdModel;

public class PwdCheckActivity extends BaseActivity {

    GridPasswordView passwordView;
    /**
     * From the "fromKey" launch extra; with 0 a correct password only closes this screen.
     */
    int fromKey;
    private Button nextButton;

    public static void start(Activity activity, int fromKey) {
        Intent intent = new Intent(activity, PwdCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", fromKey);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_pwd_check;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        nextButton = (Button) findViewById(R.id.btn_next);
        passwordView = (GridPasswordView) findViewById(R.id.gpv_pswd);
        // The keyboard is aimed at the grid's inner edit text, so typing goes straight into the
        // password cells.
        KeyboardUtil.popInputMethod(passwordView.getEditText());
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onChanged(String psw) {

            }

            @Override
            public void onFinish(String psw) {
                submit();
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("密码校验");
        if(bundle != null){
            fromKey = bundle.getInt("fromKey");
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            submit();
        }
    }

    final void submit() {
        String pwd = passwordView.getPassWord();

        // Anything other than exactly six characters is rejected before a request is made; for
        // example, a five-digit entry only shows a toast.
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_pwd_error));
            return;
        }

        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        HttpManager.verifyTradePassword(context, userId, thirdToken, pwd, new OkHttpModelCallBack<TradePwdModel>() {
            @Override
            public void onSuccess(TradePwdModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                } else {
                    // On a wrong password, the message is shown and the grid is cleared, so the
                    // next six digits start fresh and onFinish can fire again.
                    if (model.isSuccess()) {
                        if(fromKey == 2){
                            // The server's valiToken from this response goes to SetPayPwdActivity
                            // together with mode 3.
                            SetPayPwdActivity.startWithToken(PwdCheckActivity.this, 3, model.valiToken);
                        }else if(fromKey == 1){
                            IdentityAuthenActivity.start(context, 3);
                        }
                        // This runs after every successful check, so the screen closes even when
                        // fromKey matches neither branch, such as the default 0.
                        finish();
                    } else {
                        ToastUtil.showToast(context, model.respmsg);
                        passwordView.clearPassword();
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // Network failures show a fixed message; the errorMsg passed to this callback is
                // not displayed.
                ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
            }
        });
    }

}
