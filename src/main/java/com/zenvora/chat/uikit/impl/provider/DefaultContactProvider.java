package com.zenvora.chat.uikit.impl.provider;

/**
 * Contacts: the SDK here keeps no friend list, so no account has an alias (remark name).
 */
public class DefaultContactProvider {

    public String getAlias(String account) {
        // Always null, so UserInfoHelper falls through to the nickname or account.
        return null;
    }
}
