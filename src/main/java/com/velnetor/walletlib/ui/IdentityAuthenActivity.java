/*
 * Collects a real name and an ID card number and, depending on the launch mode, either sends them
 * to the server to update the user's identity or passes them on to the pay-password setup screen.
 * The mode is read in initData and then decides the button label, which submit branch runs, and
 * whether leaving the screen asks for confirmation. submit checks both fields locally before
 * anything is sent. In mode 3, a successful update also pushes the new values into an open
 * AccountInfoActivity found through CusActivityManager.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.widget.NoEmojiEditText;

public class IdentityAuthenActivity extends BaseActivity {

    private NoEmojiEditText nameEdit;
    private NoEmojiEditText idCardEdit;
    private Button nextButton;

    /**
     * Read from the "fromKey" launch extra; while it is -1 neither submit branch runs.
     */
    private int fromType = -1;

    /**
     * Created on the first exit attempt and kept afterwards, so later attempts reuse the same
     * dialog and its left-button callback can dismiss it.
     */
    InputPwdErrorDialogFragment exitDialog;

    /**
     * @param fromType 3：修改身份证信息并直接提交；1、2：继续设置支付密码
     */
    public static void start(Activity activity, int fromType) {
        // The mode travels as the "fromKey" extra, which BaseActivity hands to initData.
        Intent intent = new Intent(activity, IdentityAuthenActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("fromKey", fromType);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_identity_authen;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        nameEdit = (NoEmojiEditText) findViewById(R.id.cet_name);
        idCardEdit = (NoEmojiEditText) findViewById(R.id.cet_idCardNum);
        nextButton = (Button) findViewById(R.id.btn_next);
        LinearLayout llFumin = (LinearLayout)findViewById(R.id.ll_fumin);
        // The extra section is shown only when JrmfClient says so; otherwise GONE makes it take no
        // layout space.
        llFumin.setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
        KeyboardUtil.popInputMethod(nameEdit);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("实名认证");

        if (bundle != null) {
            fromType = bundle.getInt("fromKey");
            // Only mode 3 sends the data straight to the server, so only that mode relabels the
            // button as a final submit; modes 1 and 2 keep the label from the layout.
            if (fromType == 3) {
                nextButton.setText("确认提交");
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            // Mode 1 asks before leaving, as onBackPressed does below; every other mode closes at
            // once.
            if (fromType == 1) {
                showExitDialog();
            } else {
                finish();
            }
        } else if (id == R.id.btn_next) {
            // Taps that NoDoubleClickUtils reports as repeated are dropped, so a quick second tap
            // does not send a second request or open a second screen.
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            submit();

        }
    }

    /**
     * 提交信息
     */
    private void submit() {

        // The name is trimmed first, so a name made only of spaces counts as empty and is
        // rejected.
        final String name = nameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_name_error));
            return;
        }
        final String idCardNum = idCardEdit.getText().toString().trim();
        // The format is checked by StringUtil.isIDCard; an invalid number stops here with a toast
        // and nothing is sent.
        if (!StringUtil.isIDCard(idCardNum)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_id_card_error));
            return;
        }

        // 跳到下一步
        if (fromType == 3) {
            // The loading dialog is closed in both onSuccess and onFail, so every outcome of the
            // request clears it.
            DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
            HttpManager.updateUserInfo(context, userId, thirdToken, name, idCardNum, new OkHttpModelCallBack<BaseModel>() {
                @Override
                public void onSuccess(BaseModel model) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    if (model == null) {
                        ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    } else {
                        if (model.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.jrmf_w_update_userinfo_suc));
                            // The account screen may not be in the manager; when it is found, it
                            // is told the new name and ID directly.
                            AccountInfoActivity accountInfoActivity = CusActivityManager.getInstance().findActivity(AccountInfoActivity.class);
                            if (accountInfoActivity != null) {
                                accountInfoActivity.showUserInfo(name, idCardNum);
                            }
                            finish();
                        } else {
                            // When the server rejects the data, its own message is shown and this
                            // screen stays open so the user can edit the fields and retry.
                            ToastUtil.showToast(context, model.respmsg);
                        }
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    ToastUtil.showToast(context, errorMsg);
                }
            });

        } else if(fromType == 1 || fromType == 2 ){
            // Name and ID are passed on here rather than sent; finish is not called, so this
            // screen stays open under the password screen.
            SetPayPwdActivity.startWithIdentity(this, name, idCardNum, 4);
        }
    }

    /**
     * 放弃实名认证确认框
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, "您确定放弃实名认证吗？", "确定", "取消", new InputPwdErrorDialogFragment.InputPwdErrorListener() {
                @Override
                public void onLeft() {
                    exitDialog.dismiss();
                    finish();
                }

                @Override
                public void onRight() {

                }
            });
        }
        // The same tag is used each time, and the dialog is shown again on every back attempt
        // until the user confirms.
        exitDialog.show(getSupportFragmentManager(), "input_pwd_error");
    }


    @Override
    public void onBackPressed() {
        // The hardware back key follows the same rule as the back arrow in the title bar.
        if (fromType == 1) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
