package com.velnetor.rplib.ui;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;

/**
 * Reset-password request callback; both paths close the loading dialog before showing a toast.
 */
class ResetPwdActivity$3
        extends OkHttpModelCallBack<BaseModel> {
    final ResetPwdActivity activity;

    ResetPwdActivity$3(ResetPwdActivity resetPwdActivity) {
        super();
        activity = resetPwdActivity;
    }

    @Override
    public void onSuccess(BaseModel baseModel) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        if (baseModel.isSuccess()) {
            ToastUtil.showToast(activity.context, activity.getString(R.string.res_pwd_succ));
            // The one-second delay lets the success toast show before ResetPwdActivity$3$1 runs.
            activity.resetView.postDelayed(new ResetPwdActivity$3$1(this), 1000L);
            return;
        }
        // On a failed result the server's respmsg is shown and the screen stays open.
        ToastUtil.showToast(activity.context, baseModel.respmsg);
    }

    @Override
    public void onFail(String str) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        ToastUtil.showToast(activity.context, str);
    }
}
