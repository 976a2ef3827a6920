/*
 * Shows one money transfer's details and lets the user confirm receipt or ask for a refund.
 * Callers open it through start, which passes only the transfer order so initData fetches the
 * detail, or through startWithModel, which passes the model in the extras. showState picks the
 * icon and texts from model.isSelf and transferType. Confirming or refunding calls the server,
 * reports status "1" or "2" to the static callback, then closes the screen. The action field
 * records which dialog is open so onLeft and onRight can tell the refund prompt from the bind-card
 * prompt.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.bean.TransAccountBean;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.http.model.TransAccountModel;
import com.velnetor.rplib.utils.callback.TransAccountCallBack;
import com.velnetor.rplib.widget.ActionBarView;
import com.velnetor.rplib.widget.NoUnderClickableSpan;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;

public class TransDetailActivity extends TransBaseActivity implements InputPwdErrorDialogFragment.InputPwdErrorListener {
    private ImageView stateImage;
    private TextView stateText;
    private TextView moneyText;
    private TextView tipText;
    private TextView rebackTipText;
    private TextView timeText;
    private TextView collectTimeText;
    private LinearLayout confirmCollectLayout;
    private Button finishButton;
    private InputPwdErrorDialogFragment dialogFragment;

    /**
     * Order id read from the start extras. It is sent to each of the three HttpManager calls and
     * copied into the result bean.
     */
    private String transferOrder;
    /**
     * Kind of dialog last opened by showActionDialog. onLeft and onRight read it, so it is set
     * before the dialog is shown.
     */
    private int action;

    /**
     * Filled either from the extras or by ModelCallBack on a successful load. The refund dialog
     * reads sendUserName from it, and notifyResult reads amount from it.
     */
    TransAccountModel transDetailModel;

    /**
     * Compared against action. The distinct values 0 and 1 keep the bind-card and refund dialogs
     * apart.
     */
    int bindCardAction = 0;
    int rebackAction = 1;

    /**
     * Static so the callback passed to start or startWithModel is still reachable when this
     * activity reports a result. Each start call replaces it, so only the most recently started
     * detail screen's caller gets notified; it is let go when the screen finishes.
     */
    private static TransAccountCallBack transCallBack;

    /**
     * @param transferOrder ：   转账id
     */
    public static void start(Activity activity, String userid, String thirdToken, String transferOrder, TransAccountCallBack callBack) {
        // The callback is stored before the activity starts, so it is already set by the time any
        // result can be reported.
        Intent intent = new Intent(activity, TransDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userid);
        bundle.putString("thirdToken", thirdToken);
        bundle.putString("transferOrder", transferOrder);
        transCallBack = callBack;
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * @param transferOrder ：   转账id
     * @param model    ：    转账详情
     */
    public static void startWithModel(Context context, String userid, String thirdToken, String transferOrder, TransAccountModel model, TransAccountCallBack callBack) {
        // The model goes into the bundle with putSerializable, which Android delivers back through
        // the intent extras. initData then renders it without a network call.
        transCallBack = callBack;
        Intent intent = new Intent(context, TransDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userid);
        bundle.putString("thirdToken", thirdToken);
        bundle.putString("transferOrder", transferOrder);
        bundle.putSerializable("transDetailModel", model);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_trans_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback only when the screen is really ending. When the activity is
        // destroyed to be recreated, for example on rotation, the callback is kept.
        if (isFinishing()) {
            transCallBack = null;
        }
    }

    @Override
    public void initView() {
        // actionBarView is inherited rather than declared here. initListener needs it set because
        // it reaches the back icon through it.
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        stateText = (TextView) findViewById(R.id.tv_trans_state);
        moneyText = (TextView) findViewById(R.id.tv_trans_money);
        tipText = (TextView) findViewById(R.id.tv_trans_tip);
        rebackTipText = (TextView) findViewById(R.id.tv_trans_reback_tip);
        timeText = (TextView) findViewById(R.id.tv_trans_time);
        collectTimeText = (TextView) findViewById(R.id.tv_collect_money_time);
        stateImage = (ImageView) findViewById(R.id.iv_trans_state);
        finishButton = (Button) findViewById(R.id.btn_trans_finish);
        confirmCollectLayout = (LinearLayout) findViewById(R.id.ll_confirm_collect_money);
    }

    @Override
    public void initListener() {
        // This activity listens for both clicks, and onClick(int) tells them apart by view id.
        actionBarView.getIvBack().setOnClickListener(this);
        finishButton.setOnClickListener(this);

        /**
         * 设置 立即退还 click为显示退还提示框
         */
        String string = getString(R.string.jrmf_reback_tip);
        SpannableString spannableString = new SpannableString(string);
        // The resource text must contain this phrase. Otherwise indexOf returns -1 and setSpan
        // throws. The clickable, colored span runs from the phrase to the end of the text; for a
        // 12-character text with the phrase at index 8, it covers 8 to 12.
        int indexStart = string.indexOf("立即退还");
        int indexEnd = string.length();
        spannableString.setSpan(rebackSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_5b6a91)), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rebackTipText.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView has LinkMovementMethod. The
        // transparent highlight removes the colored box that would otherwise show while the span
        // is pressed.
        rebackTipText.setMovementMethod(LinkMovementMethod.getInstance());
        rebackTipText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The bundle holds the start extras. Without a prefetched model (start), the detail is
        // loaded here.
        if (bundle != null) {
            transferOrder = bundle.getString("transferOrder");
            transDetailModel = (TransAccountModel) bundle.getSerializable("transDetailModel");
            if (transDetailModel != null) {
                showState(transDetailModel);
            } else {
                // Both ModelCallBack paths close this loading dialog.
                DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
                HttpManager.getTransferDetail(context, userid, thirdToken, transferOrder, new ModelCallBack(this));
            }
        }
    }

    /**
     * The span is built as a field initializer, so it already exists when initListener attaches
     * it. Tapping it opens the refund confirmation.
     */
    private NoUnderClickableSpan rebackSpan = new NoUnderClickableSpan() {
        @Override
        public void onClick(View widget) {
            showActionDialog(rebackAction);
        }
    };

    /**
     * Renders the detail in two sets of branches chosen by isSelf. In the isSelf set, type 3 gets
     * its own failure icon and fixed text. In the other set, types 2 and 3 share the refund look.
     * tipText is set only in some cases and collectTimeText is hidden only for type 0, so other
     * cases keep the layout's defaults. A transferType outside 0 to 3 leaves the views untouched.
     */
    private void showState(TransAccountModel model) {
        if (model.isSelf) {
            if (model.transferType == 0) {
                // 待领取
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_wait));
                // The name is passed through StringUtil.getFixUserName before being inserted into
                // the format string resource.
                stateText.setText(String.format(getString(R.string.jrmf_trans_wait), StringUtil.getFixUserName(model.username)));
                tipText.setText("一天内朋友未确认，将退还给你");
                moneyText.setText(model.amount);
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setVisibility(View.GONE);
            } else if (model.transferType == 1) {
                // 已领取
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_succ));
                stateText.setText(String.format(getString(R.string.jrmf_trans_succ), StringUtil.getFixUserName(model.username)));
                moneyText.setText(model.amount);
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setText("收钱时间:" + model.dealTime);
            } else if (model.transferType == 2) {
                // 已退还
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_reback));
                stateText.setText(String.format(getString(R.string.jrmf_trans_raback), StringUtil.getFixUserName(model.username)));
                moneyText.setText(model.amount);
                tipText.setText("已退款到钱包");
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setText("退还时间:" + model.dealTime);
            } else if (model.transferType == 3) {
                // 失败
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_fail));
                stateText.setText("已退还（过期）");
                moneyText.setText(model.amount);
                tipText.setText("已退款到钱包");
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setText("退还时间:" + model.dealTime);
            }
        } else {
            if (model.transferType == 0) {
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_wait));
                stateText.setText("待确认收钱");
                moneyText.setText(model.amount);
                // The only place that makes the confirm-collect layout visible: isSelf false with
                // transferType 0. For example, that case shows "待确认收钱", this layout, and no
                // collect time.
                confirmCollectLayout.setVisibility(View.VISIBLE);
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setVisibility(View.GONE);
            }
            if (model.transferType == 1) {
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_succ));
                stateText.setText("已收钱");
                moneyText.setText(model.amount);
                tipText.setText("已存入，您可在钱包中查看");
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setText("收钱时间:" + model.dealTime);
            }
            if (model.transferType == 2 || model.transferType == 3) {
                stateImage.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_rp_ic_trans_reback));
                stateText.setText("已退还");
                moneyText.setText(model.amount);
                timeText.setText("转账时间:" + model.transferTime);
                collectTimeText.setText("退还时间:" + model.dealTime);
            }
        }
    }


    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_trans_finish) {
            confirmReceipt();
        }
    }


    /**
     * 确认收钱
     */
    private void confirmReceipt() {
        // Both callbacks close the loading dialog. If the server rejects the request, its respmsg
        // is toasted and the screen stays open so the user can retry.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        HttpManager.confirmTransfer(context, userid, thirdToken, transferOrder, new OkHttpModelCallBack<BaseModel>() {
            public void onSuccess(BaseModel baseModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (baseModel.isSuccess()) {
                    // 请求成功
                    notifyResult("1");
                    finish();
                } else {
                    ToastUtil.showToast(context, baseModel.respmsg);
                }
            }

            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, errMsg);
            }
        });
    }


    /**
     * Saves the action before showing the dialog, because the dialog's buttons report back through
     * onLeft and onRight. Both dialogs use the class's simple name as the fragment tag.
     */
    private void showActionDialog(int action) {
        this.action = action;
        if (action == rebackAction) {
            dialogFragment = DialogDisplay.getInstance().dialogLeftAndRight(context, String.format(getString(R.string.jrmf_reback_dialog), transDetailModel.sendUserName), getString(R.string.jrmf_quit), getString(R.string.jrmf_confirm), this);
            dialogFragment.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        } else if (action == bindCardAction) {
            // The bind-card prompt disables touch-outside and back cancelling, so the user must
            // choose one of the two buttons.
            dialogFragment = DialogDisplay.getInstance().setCanceledOnTouchOutside(false)
                    .dialogLeftAndRight(this, getString(R.string.jrmf_rp_bind_card_tip), getString(R.string.jrmf_rp_identity_left), getString(R.string.jrmf_rp_bind_card), this);
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), this.getClass().getSimpleName());
        }
    }

    @Override
    public void onLeft() {
        // Choosing left on the bind-card prompt also closes the screen, because that prompt
        // appears only when the detail could not be loaded.
        dialogFragment.dismiss();
        if (action == bindCardAction) {
            finish();
        }
    }

    @Override
    public void onRight() {
        // Right confirms the current action: for the refund prompt it sends the refund request,
        // and for the bind-card prompt it opens AddCardActivity and closes this screen.
        if (action == rebackAction) {
            requestRefund();
        } else if (action == bindCardAction) {
            AddCardActivity.start(context, "");
            finish();
        }
    }

    /**
     * 立即退还
     */
    private void requestRefund() {
        // Follows the same flow as confirmReceipt, but reports status "2" on success.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        HttpManager.backTransfer(context, userid, thirdToken, transferOrder, new OkHttpModelCallBack<BaseModel>() {
            public void onSuccess(BaseModel baseModel) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (baseModel.isSuccess()) {
                    // 请求成功
                    notifyResult("2");
                    finish();
                } else {
                    ToastUtil.showToast(context, baseModel.respmsg);
                }
            }

            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, errMsg);
            }
        });
    }

    /**
     * A non-static inner class, so it reaches the activity's views and fields through
     * TransDetailActivity.this rather than through its constructor argument.
     */
    private class ModelCallBack extends OkHttpModelCallBack<TransAccountModel> {
        ModelCallBack(TransDetailActivity transDetailActivity) {
        }

        @Override
        public void onSuccess(TransAccountModel transDetailModel) {
            DialogDisplay.getInstance().dialogCloseLoading(context);
            if (transDetailModel.isSuccess()) {
                // 请求成功
                TransDetailActivity.this.transDetailModel = transDetailModel;
                showState(transDetailModel);
            } else if ("U0049".equals(transDetailModel.respstat)) {
                showActionDialog(bindCardAction);
            } else {
                ToastUtil.showToast(context, transDetailModel.respmsg);
            }
        }

        @Override
        public void onFail(String errMsg) {
            DialogDisplay.getInstance().dialogCloseLoading(context);
            ToastUtil.showToast(context, errMsg);
        }
    }

    /**
     * Builds the bean handed to the caller. Status "1" gets the description "已收钱"; any other value
     * gets "已退还". The amount comes from transDetailModel, and the call does nothing when no
     * callback is registered.
     */
    private void notifyResult(String result){
        TransAccountBean transAccountBean = new TransAccountBean();
        transAccountBean.setTransferStatus(result);
        transAccountBean.setTransferAmount(transDetailModel.amount);
        transAccountBean.setTransferOrder(transferOrder);
        transAccountBean.setTransferDesc("1".equals(result) ? "已收钱" : "已退还");
        if(transCallBack != null){
            transCallBack.transResult(transAccountBean);
        }
    }
}
