/*
 * Lets the user type a six-character payment password twice, then sends it through one of three
 * server calls chosen by the integer fromKey given at launch. The static starters put fromKey into
 * the intent extras, plus either a validation token or a name and ID number; initData reads these
 * back and sets the title. A confirm tap passes a double-click guard and runs validateAndSubmit,
 * which checks the input and picks the request. Each request shows a loading dialog and closes it
 * in both callbacks. On success it stores isHasPwd as 1 in shared preferences, finishes or
 * refreshes related screens through CusActivityManager, and then finishes itself.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;

public class SetPayPwdActivity extends BaseActivity {
    private ClearEditText pwdEditText;
    private ClearEditText confirmPwdEditText;
    private Button confirmButton;
    /**
     * Selects the submission path. 4 means real-name plus password; 3 or 6 means a reset using
     * valiToken; any other value, including the default -1, sets a new password. On that last
     * path, 5 also closes the add-card screens on success.
     */
    int fromKey = -1;
    private String valiToken;//token,修改密码使用
    /**
     * userName and idCardNum are read from the bundle only when fromKey is 4. They are sent with
     * the password by submitRealNamePwd and handed to AccountInfoActivity on success.
     */
    String userName;
    String idCardNum;


    /**
     * Puts only fromKey in the extras. With 3 or 6, valiToken is then null when read back, because
     * Bundle.getString returns null for a missing key; with 4, the name fields are null in the
     * same way.
     */
    public static void start(Activity activity, int fromKey) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", fromKey);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 修改密码
     *
     * @param activity
     * @param fromKey
     * @param valiToken
     */
    public static void startWithToken(Activity activity, int fromKey, String valiToken) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", fromKey);
        bundle.putString("valiToken", valiToken);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * The name goes under the key "name", the same key initData reads. These extras are read only
     * when fromKey is 4.
     */
    public static void startWithIdentity(Activity activity, String userName, String idCardNum, int fromKey) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", userName);
        bundle.putString("idCardNum", idCardNum);
        bundle.putInt("fromKey", fromKey);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_set_pay_pwd;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        pwdEditText = (ClearEditText) findViewById(R.id.cet_pwd);
        confirmPwdEditText = (ClearEditText) findViewById(R.id.cet_confirm_pwd);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Opens the soft keyboard on the first password field as soon as the views are bound.
        KeyboardUtil.popInputMethod(pwdEditText);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Fields are filled from the launch extras. With no bundle, fromKey stays
     * -1, the branch below that sets a new password is taken, and the title keeps its layout
     * default.
     */
    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 falls to the new-password
            // branch.
            fromKey = bundle.getInt("fromKey");
            if (fromKey == 4) {
                userName = bundle.getString("name");
                idCardNum = bundle.getString("idCardNum");
                titleBar.setTitle("设置支付密码");
            } else if (fromKey == 3 || fromKey == 6) {
                titleBar.setTitle("修改支付密码");
                valiToken = bundle.getString("valiToken");
            } else
                titleBar.setTitle("设置支付密码");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // Skips the submission when NoDoubleClickUtils reports a repeated tap, so a single
            // confirm does not start a second request and a second loading dialog.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                validateAndSubmit();
            }
        }
    }

    /**
     * 校验密码
     */
    private void validateAndSubmit() {
        // Both inputs are trimmed before checking, so leading and trailing spaces are neither
        // counted nor sent.
        String pwd = pwdEditText.getText().toString().trim();
        String confirmPwd = confirmPwdEditText.getText().toString().trim();
        // Length is checked before matching. For example, "12345" typed twice shows the format
        // error, while "123456" and "123457" pass the length check and show the mismatch message.
        if (!StringUtil.isEmpty(pwd) && pwd.length() == 6) {
            if (!pwd.equals(confirmPwd)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_pwd_not_same));
            } else {
                if (fromKey == 4) {//实名并设置密码
                    submitRealNamePwd(pwd);
                } else if (fromKey == 3 || fromKey == 6) {//修改密码
                    resetPwdWithToken(pwd);
                } else {//设置新密码
                    submitNewPwd(pwd);
                }
            }
        } else {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_set_pwd_error));
        }
    }

    private void resetPwdWithToken(String newPayPwd) {
        // The loading dialog opens before the request and is closed first thing in both onSuccess
        // and onFail, so it never stays up after a reply.
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        // valiToken comes from the launch extras, while userId and thirdToken come from the base
        // class. The new password is passed last.
        HttpManager.resetTradePassword(context, userId, thirdToken, valiToken, newPayPwd, new OkHttpModelCallBack<BaseModel>() {

            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A null model is shown as a network error. A model that is not successful shows
                // the server's respmsg, and the activity stays open so the user can retry.
                if (model == null)
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                else if (model.isSuccess()) {
                    //更新本地的状态，标识设置过支付密码
                    SPManager.getInstance().putInt(context, "isHasPwd", 1);
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_set_pwd_suc));
                    // After a reset, the screen that led here is also finished through the
                    // manager: GetPwdActivity for fromKey 6 and PwdCheckActivity for fromKey 3.
                    if (fromKey == 6) {//找回密码界面
                        CusActivityManager.getInstance().finishActivity(GetPwdActivity.class);
                    } else if (fromKey == 3) {
                        CusActivityManager.getInstance().finishActivity(PwdCheckActivity.class);
                    }
                    // This activity finishes after the other screen has been closed, on both reset
                    // paths.
                    finish();
                } else
                    ToastUtil.showToast(context, model.respmsg);
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, msg);
            }
        });
    }

    /**
     * 实名并设置密码
     *
     * @param confirmPwd
     */
    private void submitRealNamePwd(String confirmPwd) {
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        // The name, ID number and password go to the server in one request, so identity and
        // password are saved together.
        HttpManager.saveUserInfo(context, userId, thirdToken, userName, idCardNum, confirmPwd, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null)
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                else if (model.isSuccess()) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_set_pwd_suc));
                    //更新本地的状态，标识设置过支付密码
                    SPManager.getInstance().putInt(context, "isHasPwd", 1);
                    // On success the identity screen is finished. Any open AccountInfoActivity is
                    // shown the new name and ID, and any open SecureSettingActivity is reloaded;
                    // each step is skipped when findActivity returns null.
                    CusActivityManager.getInstance().finishActivity(IdentityAuthenActivity.class);
                    AccountInfoActivity accountActivity = CusActivityManager.getInstance().findActivity(AccountInfoActivity.class);
                    if (accountActivity != null) {
                        accountActivity.showUserInfo(userName, idCardNum);
                    }
                    SecureSettingActivity settingActivity = CusActivityManager.getInstance().findActivity(SecureSettingActivity.class);
                    if (settingActivity != null) {
                        settingActivity.reload();
                    }
                    finish();
                } else
                    ToastUtil.showToast(context, model.respmsg);
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, msg);
            }
        });
    }

    /**
     * 设置新密码
     *
     * @param confirmPwd
     */
    private void submitNewPwd(String confirmPwd) {
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        // The plain path sends only the user credentials and the password, with no token or
        // identity data.
        HttpManager.setTradePassword(context, userId, thirdToken, confirmPwd, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null)
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                else if (model.isSuccess()) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_set_pwd_suc));
                    //更新本地的状态，标识设置过支付密码
                    SPManager.getInstance().putInt(context, "isHasPwd", 1);
                    // Only fromKey 5 finishes the second and first add-card screens. Other values
                    // leave them in place.
                    if (fromKey == 5) {//关闭添加银行卡的界面
                        CusActivityManager.getInstance().finishActivity(AddCardSecondActivity.class);
                        CusActivityManager.getInstance().finishActivity(AddCardFirstActivity.class);
                    }
                    // As on the real-name path, SecureSettingActivity is reloaded only if the
                    // manager still holds an instance.
                    SecureSettingActivity settingActivity = CusActivityManager.getInstance().findActivity(SecureSettingActivity.class);
                    if (settingActivity != null) {
                        settingActivity.reload();
                    }
                    finish();
                } else
                    ToastUtil.showToast(context, model.respmsg);
            }

            @Override
            public void onFail(String msg) {
                // A failure shows the callback's message as given, and the user stays on this
                // screen with the typed passwords intact.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, msg);
            }
        });
    }


}
