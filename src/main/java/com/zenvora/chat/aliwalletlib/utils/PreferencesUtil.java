/*
 * Persists the user's account, token, phone and profile strings in a private SharedPreferences
 * file named "Demo". Every getter and setter goes through saveString or getString. Those open the
 * file through the context held by AliRedPackageClient, so that context must be available before
 * any call. A getter returns null for a key that was never saved.
 */
package com.zenvora.chat.aliwalletlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;

public class PreferencesUtil {

    private final static String KEY_USER_ACCOUNT = "account";
    private final static String KEY_USER_TOKEN = "token";
    private final static String KEY_USER_PHONE = "phone";
    private final static String UNION_ID = "union_id";
    private final static String NICK_NAME = "nick_name";
    private final static String HEAD_IMG = "head_img";
    private final static String AVATAR = "avatar";

    /**
     * 保存用户帐号
     *
     * @param oid 用户帐号
     */
    public static void saveUserAccount(String oid) {
        saveString(KEY_USER_ACCOUNT, oid);
    }

    /**
     * 获取用户帐号
     *
     * @return 用户帐号
     */
    public static String getUserAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    /**
     * 保存token
     *
     * @param token token值
     */
    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    /**
     * 获取token
     */
    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    /**
     * 保存用户手机号
     *
     * @param phone 手机号
     */
    public static void saveUserPhone(String phone) {
        saveString(KEY_USER_PHONE, phone);
    }

    /**
     * 获取用户手机号
     */
    public static String getUserPhone() {
        return getString(KEY_USER_PHONE);
    }



    /**
     * 保存union_id
     *
     * @param unionId union_id值
     */
    public static void saveUnion_Id(String unionId) {
        saveString(UNION_ID, unionId);
    }

    /**
     * 获取union_id
     */
    public static String getUnion_Id() {
        return getString(UNION_ID);
    }

    /**
     * 保存nick_name
     *
     * @param nickName nick_name值
     */
    public static void saveNick_Name(String nickName) {
        saveString(NICK_NAME, nickName);
    }

    /**
     * 获取nick_name
     */
    public static String getNick_Name() {
        return getString(NICK_NAME);
    }

    /**
     * 保存head_img
     *
     * @param headImg head_img值
     */
    public static void saveHead_Img(String headImg) {
        saveString(HEAD_IMG, headImg);
    }

    /**
     * 获取head_img
     */
    public static String getHead_Img() {
        return getString(HEAD_IMG);
    }

    /**
     * 保存Avatar
     *
     * @param avatar Avatar值
     */
    public static void saveAvatar(String avatar) {
        saveString(AVATAR, avatar);
    }

    /**
     * 获取Avatar
     */
    public static String getAvatar() {
        return getString(AVATAR);
    }

    /**
     * Stored under "cajian_id"; as with the other keys, renaming it makes values saved earlier
     * unreadable.
     */
    private static final String KEY_USER_CJID = "cajian_id";

    /**
     * 保存cjID
     *
     * @param cajianId cjID值
     */
    public static void saveUserCajianId(String cajianId) {
        saveString(KEY_USER_CJID, cajianId);
    }

    /**
     * 获取cjID
     */
    public static String getUserCajianId() {
        return getString(KEY_USER_CJID);
    }




    private static void saveString(String key, String value) {
        SharedPreferences sp = getSharedPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread and returns only after the write.
        // Saving a null value removes the key, so the getter returns null afterwards.
        edit.commit();
    }

    private static String getString(String key) {
        // null is the default when the key is absent.
        return getSharedPreferences().getString(key, null);
    }

    /**
     * Package-private so that other classes in this package can read the same file.
     */
    static SharedPreferences getSharedPreferences() {
        Context context = AliRedPackageClient.getContext();
        return context.getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }

}
