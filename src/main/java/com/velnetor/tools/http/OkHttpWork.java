/*
 * Runs form-encoded POST requests on ThreadUtil's executor and delivers the parsed reply on the UI
 * thread. post wraps each request in a Call tagged with its context and records it in mCalls.
 * Call.run performs the request, parses the JSON reply into the callback's type argument found by
 * modelType, and maps each kind of failure to a message. cancel only flags calls: the request
 * still finishes, but the flag is checked on the UI thread just before the callback. A call leaves
 * mCalls only at that moment.
 */
package com.velnetor.tools.http;

import android.content.Context;
import android.os.Looper;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.R;
import com.velnetor.tools.manager.GsonManager;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：表单 POST 到 JrmfClient.getBaseUrl() + 相对路径（或完整 url），
 * 应答用 Gson 解析为回调的类型参数，回调在主线程执行；按 context 标记，cancel 后不再回调
 */
public class OkHttpWork {

    /**
     * Milliseconds; used for both the connect and read timeouts and for the join in uploadContent.
     */
    static int TIMEOUT = 15000;
    private static OkHttpWork sInstance;
    /**
     * Shared by worker and UI threads, so every access locks on the list.
     */
    private final List<Call> mCalls = new ArrayList<>();

    private OkHttpWork() {
    }

    public static synchronized OkHttpWork getInstance() {
        if (sInstance == null) {
            sInstance = new OkHttpWork();
        }
        return sInstance;
    }

    public void post(String url, Map<String, Object> params, OkHttpModelCallBack<?> callBack) {
        post(null, url, params, callBack);
    }

    public void post(Context context, String url, Map<String, Object> params, OkHttpModelCallBack<?> callBack) {
        // Relative paths get the base URL in front, e.g. "/path" becomes base + "/path"; anything
        // starting with http, https included, is used unchanged.
        Call call = new Call(context, url.startsWith("http") ? url : JrmfClient.getBaseUrl() + url, params, callBack);
        synchronized (mCalls) {
            mCalls.add(call);
        }
        ThreadUtil.getInstance().execute(call);
    }

    /**
     * 上传（错误报告、设备信息），不关心应答；在主线程调用时另起线程并至多等待一次超时时长
     */
    public void uploadContent(final String url, final Map<String, Object> params) {
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                try {
                    execute(url, params);
                } catch (IOException e) {
                    LogUtil.e("uploadContent", e);
                }
            }
        };
        // Off the main thread the upload runs inline and blocks the caller.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            upload.run();
            return;
        }
        Thread thread = new Thread(upload);
        thread.start();
        try {
            // Waits at most 15000 ms; with connect and read timeouts of that length each, the
            // upload can outlast the wait and keep running in the background.
            thread.join(TIMEOUT);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * 取消该 context 发出的请求，它们不再回调
     */
    public void cancel(Context context) {
        synchronized (mCalls) {
            for (Call call : mCalls) {
                // Matches by identity; calls posted without a context are matched only by
                // cancel(null).
                if (call.tag == context) {
                    call.canceled = true;
                }
            }
        }
    }

    private static String execute(String url, Map<String, Object> params) throws IOException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Pairs are joined with & and both sides are URL-encoded, e.g. a="1 2" and b=null
                // give a=1+2&b=.
                if (body.length() > 0) body.append('&');
                Object v = e.getValue();
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : String.valueOf(v), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status outside 200-299, e.g. 404 or 500, becomes HttpStatusException, which
            // run() reports as a request error.
            if (conn.getResponseCode() / 100 != 2) {
                throw new HttpStatusException();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until the end of the stream, then decodes the whole body as UTF-8.
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            in.close();
            return bo.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String message(int resId) {
        return JrmfClient.getAppContext().getString(resId);
    }

    private static class HttpStatusException extends IOException {
    }

    private class Call implements Runnable {
        final Context tag;
        final String url;
        final Map<String, Object> params;
        final OkHttpModelCallBack callBack;
        /**
         * Written by cancel and read on the UI thread, hence volatile.
         */
        volatile boolean canceled;

        Call(Context tag, String url, Map<String, Object> params, OkHttpModelCallBack<?> callBack) {
            this.tag = tag;
            this.url = url;
            this.params = params;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            Object model = null;
            String fail = null;
            try {
                String result = execute(url, params);
                LogUtil.i("OkHttpWork", url + " -> " + result);
                // Without a callback the reply is only logged; the finally block still removes the
                // call.
                if (callBack == null) {
                    return;
                }
                // A Gson syntax error is a RuntimeException and lands in the data-failure branch
                // below.
                model = GsonManager.getGson().fromJson(result, modelType(callBack.getClass()));
                // An empty body parses to null and also counts as a data failure.
                if (model == null) {
                    fail = message(R.string.jrmf_http_data_fail);
                }
            } catch (SocketTimeoutException e) {
                // A timeout reports the literal string timeout, as OkHttpModelCallBack documents;
                // these catches come before the general IOException one because both types extend
                // it.
                fail = "timeout";
            } catch (HttpStatusException e) {
                fail = message(R.string.jrmf_request_exception);
            } catch (IOException e) {
                LogUtil.e("OkHttpWork", e);
                fail = message(R.string.jrmf_network_error);
            } catch (RuntimeException e) {
                fail = message(R.string.jrmf_http_data_fail);
            } finally {
                if (callBack == null) {
                    done();
                }
            }
            if (callBack == null) {
                return;
            }
            final Object result = model;
            final String msg = fail;
            ThreadUtil.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    done();
                    // A cancel made at any time before this runnable runs suppresses both
                    // callbacks.
                    if (canceled) {
                        return;
                    }
                    if (msg != null) {
                        callBack.onFail(msg);
                    } else {
                        callBack.onSuccess(result);
                    }
                }
            });
        }

        /** 回调执行（或因取消跳过）时才移除，之前 cancel 仍能找到它 */
        private void done() {
            synchronized (mCalls) {
                mCalls.remove(this);
            }
        }
    }

    private static Type modelType(Class<?> cls) {
        // Walks up from the callback's runtime class, e.g. an anonymous subclass of
        // OkHttpModelCallBack<PayModel> yields PayModel on the first step.
        while (!(cls.getGenericSuperclass() instanceof ParameterizedType)) {
            cls = cls.getSuperclass();
        }
        // Only the first type argument is used; if no parameterized superclass exists, the walk
        // ends in a NullPointerException that run() reports as a data failure.
        return ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
