/*
 * Handles the reply to a password verification for GetPwdActivity. It closes the loading dialog
 * first, then on success opens SetPayPwdActivity with 6 and the returned valiToken. A null reply
 * shows the network error and a server failure shows its message, both as toasts.
 */
package com.velnetor.walletlib.ui;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.model.TradePwdModel;

class GetPwdVerifyCallBack extends OkHttpModelCallBack<TradePwdModel> {
    final GetPwdActivity activity;

    GetPwdVerifyCallBack(GetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(TradePwdModel response) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);

        if (response == null) {
            ToastUtil.showToast(activity.context, activity.getString(R.string.jrmf_w_net_error_l));
        } else if (response.isSuccess()) {
            // 跳转到设置交易密码页面
            SetPayPwdActivity.startWithToken(activity, 6, response.valiToken);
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
