/*
 * Static string constants only, with no methods or state; the partner, app and key values are read
 * by name.
 */
package com.zenvora.chat.aliwalletlib.utils;

public class Constants {
    // 合作伙伴ID
    public static final String PID = "YOUR_PID";
    // 商户appid
    public static final String APPID = "YOUR_APPID";
    //私钥
    public static final String RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";

    public static final String TARGET_ID = "20141225xxxx";
}
