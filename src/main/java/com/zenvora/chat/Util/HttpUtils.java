/*
 * RequestHttpPost and RequestHttpPost4Share both go through post; the second also sends its sign
 * value as a "sign" request header. post writes the JSON as UTF-8, waits up to 10 seconds each to
 * connect and to read, and reads the whole reply into memory.
 */
package com.zenvora.chat.Util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking JSON POSTs to the app server; call off the UI thread. Returns the reply body, or null on failure.
 */
public class HttpUtils {

    private static final String TAG = "HttpUtils";

    public static String RequestHttpPost(String url, String json) {
        return post(url, json, null);
    }

    public static String RequestHttpPost4Share(String url, String json, String sign) {
        return post(url, json, sign);
    }

    protected static String post(String url, String json, String sign) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            if (sign != null) {
                conn.setRequestProperty("sign", sign);
            }
            OutputStream out = conn.getOutputStream();
            // A null json sends an empty body.
            out.write((json == null ? "" : json).getBytes("UTF-8"));
            out.close();
            // Only status 200 counts; any other code, 201 included, is logged and gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, url + " answered " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bo.write(buf, 0, n);
            }
            in.close();
            return bo.toString("UTF-8");
        } catch (Exception e) {
            Log.i(TAG, url + " failed: " + e);
            return null;
        } finally {
            // Runs on every path, so the connection is released after success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
