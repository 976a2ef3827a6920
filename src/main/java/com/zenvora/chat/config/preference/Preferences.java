/*
 * Stores the signed-in user's account, token, phone and profile strings in one private
 * shared-preferences file named Demo, each value under its own fixed key. Every public save and
 * get method goes through saveString and getString. Both of those open the file through the
 * application context from DemoCache, so that context must be set before any call.
 */
package com.zenvora.chat.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvora.chat.DemoCache;

public class Preferences {

    private final static String KEY_USER_ACCOUNT = "account";

    private final static String KEY_USER_TOKEN = "token";
    private final static String KEY_USER_PHONE = "phone";

    private final static String UNION_ID = "union_id";
    private final static String NICK_NAME = "nick_name";
    private final static String HEAD_IMG = "head_img";
    private final static String AVATAR = "avatar";
    private final static String KEY_USER_CJID = "cajian_id";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void saveUserPhone(String phone) {
        saveString(KEY_USER_PHONE, phone);
    }

    public static String getUserPhone() {
        return getString(KEY_USER_PHONE);
    }



    public static void saveUnion_Id(String unionId) {
        saveString(UNION_ID, unionId);
    }

    public static String getUnion_Id() {
        return getString(UNION_ID);
    }

    public static void saveNick_Name(String nickName) {
        saveString(NICK_NAME, nickName);
    }

    public static String getNick_Name() {
        return getString(NICK_NAME);
    }

    public static void saveHead_Img(String headImg) {
        saveString(HEAD_IMG, headImg);
    }

    public static String getHead_Img() {
        return getString(HEAD_IMG);
    }

    public static void saveAvatar(String avatar) {
        saveString(AVATAR, avatar);
    }

    public static String getAvatar() {
        return getString(AVATAR);
    }
    public static void saveUserCajianId(String cajianId) {
        saveString(KEY_USER_CJID, cajianId);
    }
    public static String getUserCajianId() {
        return getString(KEY_USER_CJID);
    }




    /**
     * commit writes synchronously on the calling thread, so a getString that follows already sees
     * the new value.
     */
    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key has never been saved, so callers must handle a missing value.
     */
    private static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    /**
     * Opens the file on each call rather than caching it; the name and MODE_PRIVATE must stay the
     * same or previously saved values are no longer found.
     */
    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
