/*
 * Handles the reply to a password check for GetPwdActivity. A null reply shows the network error,
 * a success starts SetPayPwdActivity with 6 and the returned valiToken, and a failure shows the
 * server message. Unlike the other callbacks, it shows toasts and navigates but never closes a
 * loading dialog.
 */
package com.velnetor.walletlib.ui;

import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.model.TradePwdModel;

class GetPwdQuietVerifyCallBack extends OkHttpModelCallBack<TradePwdModel> {
    final GetPwdActivity activity;

    GetPwdQuietVerifyCallBack(GetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(TradePwdModel response) {
        if (response == null) {
            ToastUtil.showToast(activity.context, activity.getString(R.string.jrmf_w_net_error_l));
        } else {
            if (response.isSuccess()) {
                // 跳转到设置交易密码页面
                SetPayPwdActivity.startWithToken(activity, 6, response.valiToken);
            } else {
                ToastUtil.showToast(activity.context, response.respmsg);
            }
        }
    }

    @Override
    public void onFail(String errorMsg) {
        ToastUtil.showToast(activity.context, errorMsg);
    }
}
