/*
 * Handles the response to the transaction-password verification request for the
 * CheckUserInfoActivity it holds. Both outcomes close the loading dialog first. When
 * model.isSuccess() holds, it opens ResetPwdActivity with the returned valiToken and finishes the
 * activity; otherwise it toasts the response or failure message.
 */
package com.velnetor.rplib.ui;

import com.velnetor.rplib.http.model.FindTranPwdModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;

class CheckUserInfoCallback extends OkHttpModelCallBack<FindTranPwdModel> {
    private final CheckUserInfoActivity activity;

    CheckUserInfoCallback(CheckUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(FindTranPwdModel model) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        if (model.isSuccess()) {
            ResetPwdActivity.start(activity.context, model.valiToken);
            activity.finish();
        } else {
            ToastUtil.showToast(activity.context, model.respmsg);
        }
    }

    @Override
    public void onFail(String message) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        ToastUtil.showToast(activity.context, message);
    }
}
