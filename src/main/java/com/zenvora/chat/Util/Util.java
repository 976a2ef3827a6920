package com.zenvora.chat.Util;

import android.app.Activity;
import android.os.Build;

import com.zenvora.chat.R;

public class Util {

    public static void setStatusBarTintColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.color_status_bar));
        }
    }

    public static boolean isCellphone(String phone) {
        return RxRegTool.isMobile(phone);
    }
}
