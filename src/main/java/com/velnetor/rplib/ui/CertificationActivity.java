/*
 * Collects a real name and an identity-card number, checks them locally, and submits them through
 * HttpManager.certify. The next button calls submitCertification only when checkInput returns
 * true. A loading dialog covers the request, and both callbacks close it. On success the trimmed
 * name is passed to AddCardActivity and this screen finishes. The back icon and the system back
 * key both open a two-button confirmation dialog instead of leaving directly.
 */
package com.velnetor.rplib.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.floattextview.FloatingLabelTextView;

public class CertificationActivity extends BaseActivity implements InputPwdErrorDialogFragment
        .InputPwdErrorListener {

    /**
     * Package-visible, unlike the other view fields; its trimmed text is read for validation, for
     * the request, and again when the response arrives.
     */
    FloatingLabelTextView realNameView;
    private FloatingLabelTextView identityNoView;
    private Button nextButton;
    private InputPwdErrorDialogFragment idDialog;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_certification;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        realNameView = (FloatingLabelTextView) findViewById(R.id.ftv_realname);
        identityNoView = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        nextButton = (Button) findViewById(R.id.btn_next);
        ((LinearLayout) findViewById(R.id.ll_fumin)).setVisibility(JrmfClient.getShowFumin() ?
                View.VISIBLE : View.GONE);
        KeyboardUtil.popInputMethod(realNameView.getEditText());
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    submitCertification();
                }
            }
        });
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            showGiveUpDialog();
        }
    }

    /**
     * The name is checked first, so with both fields wrong only the name toast appears; an
     * all-whitespace name counts as empty after trim.
     */
    final boolean checkInput() {
        String userName = realNameView.getText().toString().trim();
        String identityNo = identityNoView.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            ToastUtil.showToast(this, "请输入正确姓名");
            return false;
        }
        if (!StringUtil.isIDCard(identityNo)) {
            ToastUtil.showToast(this, "请输入正确身份证号");
            return false;
        }
        return true;
    }

    private void showGiveUpDialog() {
        String msg = "您确定放弃实名认证吗？";
        // The left button keeps the user here (onLeft) and the right button gives up (onRight);
        // the dialog is kept in a field so either callback can dismiss it.
        idDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, msg, "不放弃",
                "放弃", this);
        // Not cancelable, so the only way out is one of the two buttons.
        idDialog.setCancelable(false);
        idDialog.show(getSupportFragmentManager(), "tips");
    }

    @Override
    public void onLeft() {
        idDialog.dismiss();
    }

    @Override
    public void onRight() {
        idDialog.dismiss();
        finish();
    }

    final void submitCertification() {
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        HttpManager.certify(context, userid, thirdToken, realNameView.getText().toString().trim(),
                identityNoView.getText().toString().trim(), new OkHttpModelCallBack<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // A response can arrive yet report failure; its respmsg is then shown and
                        // the user stays on this screen to correct the input.
                        if (model.isSuccess()) {
                            AddCardActivity.start(context, realNameView.getText().toString().trim());
                            finish();
                        } else {
                            ToastUtil.showToast(CertificationActivity.this, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        ToastUtil.showToast(context, message);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }
}
