package com.zenvora.chat.Util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.uikit.api.NimUIKit;

public class Util {

    /**
     * Colours the status bar. It does nothing below Lollipop, where setStatusBarColor does not
     * exist.
     */
    public static void setStatusBarTintColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.color_status_bar));
        }
    }

    public static boolean isCellphone(String phone) {
        return RxRegTool.isMobile(phone);
    }

    /** Keeps the sign-in, so that the next start signs in by itself. */
    public static void saveLoginInfo(String accid, String token) {
        Preferences.saveUserAccount(accid);
        Preferences.saveUserToken(token);
    }

    public static void saveLoginInfo(String accid, String token, String phone) {
        saveLoginInfo(accid, token);
        savePhone(phone);
    }

    public static void savePhone(String phone) {
        Preferences.saveUserPhone(phone);
    }

    /** The user's 擦肩 id: the account id. */
    public static void saveCJ(String accid) {
        Preferences.saveUserCajianId(accid);
    }

    /** The user's avatar, as the messaging SDK knows it (null when it has none). */
    public static void saveAvatar(String accid) {
        // The SDK may not have this user yet; a null info then stores a null avatar.
        NimUserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(accid);
        Preferences.saveAvatar(info == null ? null : info.getAvatar());
    }

    /** New-message alerts: the channel they are shown in. */
    public static void initNotificationConfig() {
        // Below Android 8 notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) DemoCache.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists makes no second channel, so this can run
            // on every start.
            nm.createNotificationChannel(new NotificationChannel("message", "新消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
    }
}
