/*
 * Handles the reply to a verification-code send for GetPwdActivity, and every outcome closes the
 * loading dialog first. A success shows a toast, starts a countdown on the activity's
 * sendCodeView, and stores the returned mobileToken in a field of that activity. A null reply or a
 * failure only shows a toast.
 */
package com.velnetor.walletlib.ui;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.model.FindPwdSendCodeModel;

class GetPwdSendCodeCallBack extends OkHttpModelCallBack<FindPwdSendCodeModel> {
    final GetPwdActivity activity;

    GetPwdSendCodeCallBack(GetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(FindPwdSendCodeModel response) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);

        if (response == null) {
            ToastUtil.showToast(activity.context, activity.getString(R.string.jrmf_w_net_error_l));
        } else if (response.isSuccess()) {
            ToastUtil.showToast(activity.context,activity.getString(R.string.jrmf_w_send_code_suc));
            // 开始计时
            new CountUtil(60 * 1000, 1000, activity.sendCodeView, 0).start();
            // Only a successful send replaces mobileToken; a failure leaves any earlier token in
            // place.
            activity.mobileToken = response.mobileToken;
        } else {
            ToastUtil.showToast(activity.context, response.respmsg);
        }
    }

    @Override
    public void onFail(String errorMsg) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        ToastUtil.showToast(activity.context, errorMsg);
    }
}
