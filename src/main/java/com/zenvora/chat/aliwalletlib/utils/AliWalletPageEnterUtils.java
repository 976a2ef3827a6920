/*
 * Decides which screen to open when the user enters the Alipay wallet. Without a network it only
 * shows a toast. The real-name check comes next and, on failure, offers a dialog leading to
 * RealNameAuthActivity. When the cached bind state is 1 the wallet opens at once. Otherwise a
 * loading dialog covers an asynchronous authorization query for the stored account, and its result
 * picks between the wallet, the authorization page and an error toast.
 */
package com.zenvora.chat.aliwalletlib.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.velnetor.tools.fragment.DialogDisplay;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.CheckAuthendAliData;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliAuthActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliWalletActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.RealNameAuthActivity;

public class AliWalletPageEnterUtils {

    /**
     * 1、用户未实名验证时，弹窗提示进入实名验证界面
     * 2、支付宝已绑定或已授权时，进入支付宝钱包界面
     * 3、否则进入支付宝授权界面
     */
    public static void enterAlipayWalletPage(final Activity activity) {
        // Checked first so that neither the dialog nor any request is started while offline.
        if (!NetworkUtil.isNetAvailable(activity)) {
            Toast.makeText(activity.getApplicationContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkRealNameAuthentication()) {
            new AlertDialog.Builder(activity).setMessage(R.string.dialog_real_name_authen).setPositiveButton("立即认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.startActivity(new Intent(activity, RealNameAuthActivity.class));
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();

        } else {
            //检查支付宝情况。
            if (AliRedPackageClient.getmAliBindState() == 1) {
                activity.startActivity(new Intent(activity, AliWalletActivity.class));
            } else {
                DialogDisplay.getInstance().dialogLoading(activity, activity.getString(R.string.jrmf_w_loading), null);
                AliRedPackageClient.checkAuthenAlipay(PreferencesUtil.getUserAccount(), new AliRedPackageClient.OnCheckAuthenAlipayCallback() {
                    @Override
                    public void onCallback(CheckAuthendAliData authenState) {
                        // Closed before branching so the loading dialog goes away in all three
                        // outcomes.
                        DialogDisplay.getInstance().dialogCloseLoading(activity);
                        // Example: data with isAuthend 1 opens the wallet, and data with isAuthend
                        // 0 falls to the next branch and opens AliAuthActivity. A null response or
                        // null data shows the access error toast.
                        if (authenState != null && authenState.getData() != null && authenState.getData().getIsAuthend() == 1) {
                            activity.startActivity(new Intent(activity, AliWalletActivity.class));
                        } else if (authenState != null && authenState.getData() != null) {
                            Intent intent = new Intent(activity, AliAuthActivity.class);
                            // The returned data travels to AliAuthActivity under the extra key
                            // "authen_info".
                            intent.putExtra("authen_info", authenState.getData());
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity.getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        }
    }

    //目前总是视为已实名验证
    private static boolean checkRealNameAuthentication() {
        return true;
    }
}
