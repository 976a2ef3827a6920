package com.zenvora.chat.aliwalletlib.http;

import com.zenvora.chat.aliwalletlib.utils.MD5;

import org.json.JSONObject;

/**
 * The "sign" header of the app server's calls: MD5 of the posted JSON text and the app's key.
 */
public class SignUtils {

    private static final String APP_KEY = "zenvora-aliwallet";

    public static String getSign(JSONObject param) {
        // The key is appended straight after the JSON text, with no separator.
        return MD5.getStringMD5(param.toString() + APP_KEY);
    }
}
