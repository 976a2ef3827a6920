package com.zenvora.chat.uikit;

/**
 * The UI kit's posts to the app server (collection): the app's HttpUtils, unsigned.
 */
public class HttpUtils extends com.zenvora.chat.Util.HttpUtils {

    public static String RequestHttpPost4Share(String url, String json) {
        // Sends json to url through the base post, with null as its third argument.
        return post(url, json, null);
    }
}
