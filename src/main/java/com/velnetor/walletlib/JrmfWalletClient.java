/*
 * Provides entry points that open the wallet home screen. Both overloads first store userId in
 * SPManager under "userId", which the crash reporter later reads as custUid. The plain variant
 * opens MyWalletActivity directly. The listener variant shows a loading dialog and asks the server
 * through HttpManager.checkWallet. It opens the wallet only on success; otherwise it reports the
 * result to the listener or shows a toast.
 */
package com.velnetor.walletlib;

import android.app.Activity;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.interfaces.IEntranceListener;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.ui.MyWalletActivity;

/**
 * Description:钱包入口类
 */

public class JrmfWalletClient {

    /**
     * 进入钱包主页
     *
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     */
    public static void intentWallet(Activity activity, String userId, String thirdToken, String userName, String userIcon) {
        SPManager.getInstance().putString(activity, "userId", userId);
        // Opens the wallet without any server check.
        MyWalletActivity.start(activity, userId, thirdToken, userName, userIcon);
    }

    /**
     * 进入钱包主页
     *
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     */
    public static void intentWallet(final Activity activity, final String userId, final String thirdToken, final String userName, final String userIcon, IEntranceListener listener) {
        SPManager.getInstance().putString(activity, "userId", userId);
        checkAccount(activity, userId, thirdToken, userName, userIcon, listener);
    }

    /**
     * 检测钱包和本地账户是否相同
     *
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     */
    private static void checkAccount(final Activity activity, final String userId, final String thirdToken, final String userName, final String userIcon, final IEntranceListener listener) {
        // The dialog stays open until one of the callbacks below closes it.
        DialogDisplay.getInstance().dialogLoading(activity, activity.getString(R.string.jrmf_w_loading));
        HttpManager.checkWallet(activity, userId, thirdToken, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                // If the activity is finishing, the callback returns early and the loading dialog
                // is left unclosed.
                if (activity.isFinishing()) {
                    return;
                }
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                // A null model is treated like a network failure and shows the same message as
                // onFail.
                if (model == null) {
                    ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_net_error_l));
                } else if (model.isSuccess()) {
                    MyWalletActivity.start(activity, userId, thirdToken, userName, userIcon);
                } else if (listener != null) {
                    listener.onEnterResult(model.respstat, model.respmsg);
                } else {
                    ToastUtil.showToast(activity, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                if (activity.isFinishing()) {
                    return;
                }
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                // The failure text in msg is ignored; a generic network error string is shown
                // instead.
                ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_net_error_l));
            }
        });
    }
}
