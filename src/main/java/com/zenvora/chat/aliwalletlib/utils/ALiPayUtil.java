/*
 * Detects whether the Alipay app is installed and opens it. When launching the app fails, it opens
 * the Alipay mobile web page in the browser instead.
 */
package com.zenvora.chat.aliwalletlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class ALiPayUtil {

    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean flag = false;
        try {
            // getPackageInfo throws NameNotFoundException for a missing package, which leaves flag
            // false after the stack trace is printed.
            PackageInfo info = pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0);
            if (info != null) {
                flag = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 调起支付宝App，如果调起失败，则打开支付宝网页
     *
     * @param context 应用上下文
     * @return 总是返回true
     */
    public static boolean startAlipayClient(Activity context) {
        try {
            // Any exception while getting or starting the launch intent sends control to the web
            // page. An exception from that second startActivity is not caught and reaches the
            // caller.
            Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(ALIPAY_PACKAGE_NAME);
            context.startActivity(intent);
        } catch (Exception e) {
            String url = "https://ds.alipay.com/?from=mobileweb";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
        return true;
    }
}
