/*
 * Performs blocking HTTP requests and reports every outcome as a return value instead of throwing.
 * Each GET, POST and DELETE helper builds a fresh client from getHttpClient or getNewHttpClient,
 * adds query text, headers or a body, executes, and passes the response to getResponse, which
 * joins the body's lines into one UTF-8 string. In the string-returning helpers, a 200 status
 * yields that text, another status or an unexpected exception yields null, and the three timeout
 * exceptions yield a marker string whose spelling differs between method groups. Separate paths
 * save a body to a file, fetch and optionally shrink a Bitmap, and post through HttpURLConnection.
 * Every static field is final, so calls share no mutable state.
 */
package com.zenvora.chat.aliwalletlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.velnetor.tools.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class UtilHttp {

    static final String TAG = "UtilHttp";
    /**
     * Status written to ResponseData.StatusData when the String-body executePost catches any of
     * the three timeout exceptions; it cannot collide with a real HTTP code or with the
     * constructor's 111.
     */
    public static final int TIME_OUT = 0;
    /**
     * Returned on a timeout by the GET, form-POST and DELETE helpers; executejson,
     * executejsonByComment, executejsonHttps, executeHttps and executeHttpsGet return the
     * exception's class name instead, so a caller checking for timeouts has to know which helper
     * it called.
     */
    public static final String TIME_OUT_STR = "timeout";
    public static final int ERROR_EXCEPTION = 1;
    /**
     * Limit for setting up the connection, 10 * 1000 = 10000 ms, applied by both getHttpClient and
     * getNewHttpClient.
     */
    private static final int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
    /**
     * Socket read limit: the longest wait for more data on an open connection, also 10000 ms, in
     * both client factories.
     */
    private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
    /**
     * Used only by RequestHttpPost, for both connect and read: 30 * 1000 = 30000 ms, three times
     * the HttpClient limits.
     */
    private static final int TIMEOUT_IN_MILLIS = 30 * 1000; // 原生URL请求的连接和读取超时

    public static final String HTTPS_STR = "https://";
    public static final String HTTP_STR = "http://";

    /**
     * Bounding box for getHttpBitmap when useScale is true; width and height are each checked
     * against their own limit.
     */
    private static final int IMAGE_HEIGHT = 320;
    private static final int IMAGE_WIDTH = 240;

    /**
     * 创建带超时设置的HttpClient
     */
    public static HttpClient getHttpClient() {
        // A new client is made on every call, so no connection is reused across requests; the
        // params carry only the two timeouts.
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
        return new DefaultHttpClient(httpParams);
    }

    /**
     * 外部Http Get请求。
     */
    public static String executeGet(String url, List<BasicHeader> dataList) {
        // Stays null unless the status is 200 or a timeout is caught, so a non-200 reply and an
        // unexpected exception look the same to the caller.
        String msg = null;
        try {

            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getHttpClient();
            if (dataList != null && dataList.size() > 0) {
                url += "?";
                for (BasicHeader h : dataList) {
                    url += h.getName() + "=" + h.getValue() + "&";
                }
            }
            HttpGet request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            // The body is read before the status is checked, so an error page is consumed and then
            // dropped when the status is not 200.
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executeGet url = " + url + "  StatusCode:" + response.getStatusLine().getStatusCode());
            // Only exactly 200 counts as success; a 201 or 204 reply also returns null.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executeGet TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            // Reached when no data arrives within SO_TIMEOUT on an open connection.
            Log.i(TAG, "executeGet SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            // Reached when the connection cannot be set up within REQUEST_TIMEOUT.
            Log.i(TAG, "executeGet ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            // Any other failure, such as an unknown host or a URL HttpGet cannot parse, is only
            // logged and leaves msg null.
            Log.i(TAG, "executeGet Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * Same flow and result rules as executeGet, but the URL is used unchanged and each map entry
     * becomes a request header; a null map sends no extra headers.
     */
    public static String executeHeaderGet(String url, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getHttpClient();
            HttpGet request = new HttpGet(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executeGet header url = " + url + "  StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executeHeaderGet TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executeHeaderGet SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executeHeaderGet ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            Log.i(TAG, "executeHeaderGet Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Get请求。
     */
    public static String executeGetNameValuePair(String url, List<BasicNameValuePair> dataList) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getHttpClient();
            if (dataList != null && dataList.size() > 0) {
                url += "?";
                for (BasicNameValuePair h : dataList) {
                    url += h.getName() + "=" + h.getValue() + "&";
                }
            }
            HttpGet request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executeGet url = " + url + "  StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executeGetNameValuePair TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executeGetNameValuePair SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executeGetNameValuePair ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            Log.i(TAG, "executeGetNameValuePair Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Get请求。(Https)
     */
    public static String executeGetHttpsNameValuePair(String url, List<BasicNameValuePair> dataList) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getNewHttpClient();
            if (dataList != null && dataList.size() > 0) {
                url += "?";
                for (BasicNameValuePair h : dataList) {
                    url += h.getName() + "=" + h.getValue() + "&";
                }
            }
            HttpGet request = new HttpGet(url);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executeGet url = " + url + "  StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executeGetNameValuePair TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executeGetNameValuePair SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executeGetNameValuePair ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            Log.i(TAG, "executeGetNameValuePair Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Post请求。
     */
    public static String executePost(String url, List<BasicNameValuePair> dataList) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getHttpClient();

            HttpPost request = new HttpPost(url);
            HttpEntity entity = new UrlEncodedFormEntity(dataList, "UTF-8");
            request.setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executePost url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executePost TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executePost SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executePost ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            Log.i(TAG, "executePost Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Post请求。
     */
    public static String executeHeaderPost(String url, List<BasicNameValuePair> dataList, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();
            HttpClient httpClient = getNewHttpClient();
            HttpPost request = new HttpPost(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }
            HttpEntity entity = new UrlEncodedFormEntity(dataList, "UTF-8");
            request.setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executePost url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executeHeaderPost TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executeHeaderPost SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executeHeaderPost ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            Log.i(TAG, "executeHeaderPost Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * Sends a DELETE carrying only the caller's headers and no body, through getHttpClient; the
     * body of a 200 reply is returned as in the other helpers.
     */
    public static String executeHeaderDelete(String url, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getHttpClient();

            HttpDelete request = new HttpDelete(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executePost url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executeHeaderPost TimeoutException..");
            msg = TIME_OUT_STR;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executeHeaderPost SocketTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executeHeaderPost ConnectTimeoutException..");
            msg = TIME_OUT_STR;
        } catch (Exception e) {
            Log.i(TAG, "executeHeaderPost Exception.." + e.toString());
        }
        return msg;
    }


    /**
     * 外部Http Post请求。
     */
    public static ResponseData executePost(String url, String dataList) {
        ResponseData resdata = new ResponseData();
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getHttpClient();

            HttpPost request = new HttpPost(url);
            // StringEntity built with only a charset labels the body text/plain with that charset;
            // no other Content-Type is set here.
            HttpEntity entity = new StringEntity(dataList, "UTF-8");
            request.setEntity(entity);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executePost url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            // The body is stored before the status; if reading the body throws, StatusData keeps
            // the constructor's 111 although the server replied, and MsgData stays empty.
            resdata.MsgData = sbResult.toString();
            resdata.StatusData = response.getStatusLine().getStatusCode();
        } catch (TimeoutException e) {
            Log.i(TAG, "executePost String dataList TimeoutException..");
            // A timeout sets StatusData to TIME_OUT (0) and leaves MsgData as the empty string.
            resdata.StatusData = TIME_OUT;
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executePost String dataList SocketTimeoutException..");
            resdata.StatusData = TIME_OUT;
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executePost String dataList ConnectTimeoutException..");
            resdata.StatusData = TIME_OUT;
        } catch (Exception e) {
            // Other failures leave the ResponseData as constructed, so the caller sees status 111
            // and an empty body.
            Log.i(TAG, "executePost String dataList Exception.." + e.toString());
        }
        return resdata;
    }

    /**
     * 外部Http Post请求。
     */
    public static String executejson(String url, String json, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();
            HttpClient httpClient = getHttpClient();
            HttpPost request = new HttpPost(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }
            StringEntity s = new StringEntity(json, "utf-8");
            // Replaces the text/plain type set by the constructor; the header names no charset,
            // though the bytes are encoded as UTF-8.
            s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(s);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executejson url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executejson TimeoutException..");
            msg = "TimeoutException";
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executejson SocketTimeoutException..");
            msg = "SocketTimeoutException";
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executejson ConnectTimeoutException..");
            msg = "ConnectTimeoutException";
        } catch (Exception e) {
            Log.i(TAG, "executejson Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Post请求。
     */
    public static String executejsonByComment(String url, String json, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();
            HttpClient httpClient = getHttpClient();

            HttpPost request = new HttpPost(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }
            StringEntity s = new StringEntity(json, "utf-8");
            s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(s);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executejson url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executejson TimeoutException..");
            msg = "TimeoutException";
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executejson SocketTimeoutException..");
            msg = "SocketTimeoutException";
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executejson ConnectTimeoutException..");
            msg = "ConnectTimeoutException";
        } catch (Exception e) {
            Log.i(TAG, "executejson Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Post请求。(Https)
     */
    public static String executejsonHttps(String url, String json, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getNewHttpClient();

            HttpPost request = new HttpPost(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }
            StringEntity s = new StringEntity(json, "utf-8");
            s.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            request.setEntity(s);
            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executejson url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executejson TimeoutException..");
            msg = "TimeoutException";
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executejson SocketTimeoutException..");
            msg = "SocketTimeoutException";
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executejson ConnectTimeoutException..");
            msg = "ConnectTimeoutException";
        } catch (Exception e) {
            Log.i(TAG, "executejson Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Post请求。(Https)
     */
    public static String executeHttps(String url, Map<String, String> headerParms) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getNewHttpClient();

            HttpPost request = new HttpPost(url);
            if (headerParms != null) {
                for (String key : headerParms.keySet()) {
                    request.addHeader(key, headerParms.get(key));
                }
            }

            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executejson url = " + url + "StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executejson TimeoutException..");
            msg = "TimeoutException";
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executejson SocketTimeoutException..");
            msg = "SocketTimeoutException";
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executejson ConnectTimeoutException..");
            msg = "ConnectTimeoutException";
        } catch (Exception e) {
            Log.i(TAG, "executejson Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * 外部Http Get请求。(Https)
     */
    public static String executeHttpsGet(String url) {
        String msg = null;
        try {
            StringBuffer sbResult = new StringBuffer();

            HttpClient httpClient = getNewHttpClient();

            HttpGet request = new HttpGet(url);

            HttpResponse response = httpClient.execute(request);
            sbResult = getResponse(sbResult, response);
            Log.i(TAG, "executeHttpsGet StatusCode:" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                msg = sbResult.toString();
        } catch (TimeoutException e) {
            Log.i(TAG, "executejson TimeoutException..");
            msg = "TimeoutException";
        } catch (SocketTimeoutException e) {
            Log.i(TAG, "executejson SocketTimeoutException..");
            msg = "SocketTimeoutException";
        } catch (ConnectTimeoutException e) {
            Log.i(TAG, "executejson ConnectTimeoutException..");
            msg = "ConnectTimeoutException";
        } catch (Exception e) {
            Log.i(TAG, "executejson Exception.." + e.toString());
        }
        return msg;
    }

    /**
     * Result holder for the String-body executePost. StatusData is 111 until something is
     * recorded, then the HTTP status of any reply, not only 200, or TIME_OUT (0) after a timeout.
     */
    public static class ResponseData {
        public int StatusData;
        public String MsgData;
        public String SuccessXml;

        public ResponseData() {
            StatusData = 111;
            MsgData = "";
            SuccessXml = "";
        }

        /**
         * Resets the fields to the constructor's values so one instance can be reused for another
         * request.
         */
        public void init() {
            StatusData = 111;
            MsgData = "";
            SuccessXml = "";
        }
    }

    /**
     * 使用自定义的https协议socket
     */
    public static HttpClient getNewHttpClient() {
        HttpParams params = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpClient httpClient = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            // This verifier applies to every https connection opened through the registry built
            // below.
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // ThreadSafeClientConnManager allows one client to serve requests on several threads;
            // each caller here still gets its own client.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            Log.i(TAG, "e " + e.toString());
            httpClient = new DefaultHttpClient(params);
        }
        return httpClient;
    }

    /**
     * 外部Http 下载请求。
     */
    public static boolean execute(String url, File saveFile) {
        try {
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = httpclient.execute(httpget);


            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // deleteOnExit registers the file for removal when the virtual machine exits
                // normally.
                saveFile.deleteOnExit();
                // createNewFile returns false for an existing file and that result is ignored; the
                // FileOutputStream below truncates an existing file either way.
                saveFile.createNewFile();
                // The body is copied byte for byte, so text keeps its line breaks and binary
                // files stay intact. Both streams are closed even when the copy fails.
                try (InputStream inputStream = response.getEntity().getContent();
                     FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 将返回的响应内容读入StringBuffer
     */
    public static StringBuffer getResponse(StringBuffer sbResult, HttpResponse response) throws Exception {
        InputStream responseStream = response.getEntity().getContent();
        BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "utf-8"));
        String data = null;
        if (sbResult.toString().equalsIgnoreCase("")) {
            while ((data = br.readLine()) != null) {
                sbResult.append(data);
            }
        }
        responseStream.close();
        return sbResult;
    }

    /**
     * 将返回的响应内容按GBK编码读入StringBuffer
     */
    public static StringBuffer getResponseGBK(StringBuffer sbResult, HttpResponse response) throws Exception {
        InputStream responseStream = response.getEntity().getContent();
        BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "GBK"));
        String data = null;
        if (sbResult.toString().equalsIgnoreCase("")) {
            while ((data = br.readLine()) != null) {
                sbResult.append(data);
            }
        }
        responseStream.close();
        return sbResult;
    }

    /**
     * 将服务器端的bitmap转换成android中能使用的bitmap.
     * A non-null responseCode receives the HTTP status in its first element (-1 for a bad URL, 0
     * for another failure).
     */
    public static Bitmap getHttpBitmap(String url, int timeout, int[] responseCode, boolean useScale) {
        if (responseCode != null) {
            // Preset so a failure before any status is read reports -1; the catch blocks below
            // overwrite it.
            responseCode[0] = -1;
        }
        try {
            URL myFileURL;
            Bitmap bitmap;
            myFileURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (responseCode != null) {
                // getResponseCode sends the request and records the status before the body is
                // read. For a status of 400 or more, getInputStream then throws, and the general
                // catch below replaces the recorded code with 0.
                responseCode[0] = conn.getResponseCode();
            }
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            // decodeStream returns null for bytes it cannot decode as an image; responseCode then
            // keeps the HTTP status, for example 200.
            if (bitmap == null) {
                is.close();
                return null;
            }
            // Scaling runs only when useScale is set and a side exceeds its limit. Each axis gets
            // its own factor, capped at 1 so a side within bounds is not enlarged: a 480x320 image
            // gives scaleW 0.5 and scaleH 1.0, producing 240x320, so the aspect ratio can change.
            if (useScale && (bitmap.getWidth() > IMAGE_WIDTH || bitmap.getHeight() > IMAGE_HEIGHT)) {
                float scaleW = (float) IMAGE_WIDTH / bitmap.getWidth();
                float scaleH = (float) IMAGE_HEIGHT / bitmap.getHeight();
                if (scaleW >= 1) {
                    scaleW = 1.0F;
                }
                if (scaleW <= 0) {
                    scaleW = 0.1F;
                }
                if (scaleH >= 1) {
                    scaleH = 1.0F;
                }
                if (scaleH <= 0) {
                    scaleH = 0.1F;
                }

                Log.i(TAG, "use scale ori w = " + bitmap.getWidth() + " ori h  = "
                        + bitmap.getHeight() + " scaleW = " + scaleW + " scaleH = " + scaleH);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);
                // With a scale below 1 on at least one axis, createBitmap returns a new filtered
                // bitmap, so the original can be recycled to free its pixels.
                Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                is.close();
                is.close();

                return resizeBmp;
            }
            // Reached when useScale is false or both sides are within bounds; the decoded bitmap
            // is returned at its original size.
            Log.i(TAG, "getHttpBitmap  ori w = " + bitmap.getWidth() + " ori h  = " + bitmap.getHeight());
            is.close();
            return bitmap;
        } catch (MalformedURLException e) {
            if (responseCode != null) {
                responseCode[0] = -1;
            }
            Log.i(TAG, "url:" + url + " not exist!");
        } catch (Exception e) {
            if (responseCode != null) {
                responseCode[0] = 0;
            }
            Log.e(TAG, "get url:" + url + " failed!");
        }
        return null;
    }


    /**
     * 实现用JAVA原生的URL请求Post方式
     */
    public static String RequestHttpPost(String url, String param, Map<String, String> headerMap) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
            Log.i("TESTTESTTEST", conn + "");
            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("charset", "utf-8");
            // setRequestProperty replaces an earlier value for the same key, so a headerMap entry
            // with the same key as a default above overrides it.
            if (headerMap != null) {
                for (String key : headerMap.keySet()) {
                    conn.setRequestProperty(key, headerMap.get(key));
                }
            }
            conn.setUseCaches(false);
            // 发送POST请求必须设置如下两行
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setReadTimeout(TIMEOUT_IN_MILLIS);
            conn.setConnectTimeout(TIMEOUT_IN_MILLIS);
            // A null or blank param opens no output stream, so nothing is written as the body.
            if (param != null && !param.trim().equals("")) {
                // PrintWriter here encodes with the platform default charset, which is UTF-8 on
                // Android, matching the charset property set above.
                out = new PrintWriter(conn.getOutputStream());
                // 发送请求参数
                out.print(param);
                // flush输出流的缓冲
                out.flush();
            }
            // 定义BufferedReader输入流来读取URL的响应
            in = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            // The reader above also decodes with the platform default charset; getInputStream
            // throws for a status of 400 or more, which lands in the catch with result still
            // empty.
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are concatenated with no separator, as in getResponse.
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Faild Request===" + url + param);
        }
        // 使用finally块来关闭输出流、输入流
        finally {
            try {
                // PrintWriter.close does not throw IOException, so only closing the reader can
                // reach the catch below.
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }


}
