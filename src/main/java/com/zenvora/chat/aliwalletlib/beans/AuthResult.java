/*
 * Parses the map from Alipay authorization into the status, the raw result, the open id and the
 * user id. It can strip surrounding quotes from the two ids.
 */
package com.zenvora.chat.aliwalletlib.beans;

import android.text.TextUtils;

import java.util.Map;

/**
 * The answer of AuthTask.authV2: resultStatus, and in result the "&"-joined fields
 * (alipay_open_id, user_id, ...); errno is the bind call's answer, set by the caller.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String alipayOpenId;
    private String userID;
    /**
     * Not read from the map; stays null until setErrno is called.
     */
    private String errno;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // With a null map every field stays null, so callers must null-check the getters.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (!TextUtils.isEmpty(result)) {
            // Pieces other than the two known keys are ignored; if a key appears twice, the later
            // piece wins.
            for (String value : result.split("&")) {
                if (value.startsWith("alipay_open_id=")) {
                    alipayOpenId = getValue("alipay_open_id=", value, removeBrackets);
                } else if (value.startsWith("user_id=")) {
                    userID = getValue("user_id=", value, removeBrackets);
                }
            }
        }
    }

    private String getValue(String header, String data, boolean removeBrackets) {
        String value = data.substring(header.length());
        // The length check keeps a lone quote, which both starts and ends with a quote, from being
        // sliced; a quoted "abc" becomes abc, while an unquoted value is returned unchanged.
        if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() > 1) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    public String getUserID() {
        return userID;
    }

    public String getErrno() {
        return errno;
    }

    public void setErrno(String errno) {
        this.errno = errno;
    }
}
