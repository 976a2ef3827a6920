package com.zenvora.chat.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * How a user is named: alias, else nickname, else account.
 */
public class UserInfoHelper {

    public static String getUserDisplayName(String account) {
        String alias = NimUIKit.getContactProvider().getAlias(account);
        // An empty alias counts as none and falls through to the nickname.
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        // With no profile or an empty name, the raw account is returned, which may itself be null.
        return userInfo != null && !TextUtils.isEmpty(userInfo.getName()) ? userInfo.getName() : account;
    }

    /** The signed-in user is called "you" (as given); anyone else by display name. */
    public static String getUserDisplayNameEx(String account, String you) {
        // A null account never matches the signed-in one.
        return account != null && account.equals(NimUIKit.getAccount()) ? you : getUserDisplayName(account);
    }
}
