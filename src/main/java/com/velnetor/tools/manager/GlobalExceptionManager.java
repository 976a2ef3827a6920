/*
 * Installs itself as the process-wide default uncaught exception handler and, on a crash, builds a
 * report before passing the crash on to the handler that was installed earlier. The path is
 * uncaughtException, then handleException, then collectErrorMessages (which calls getCrashInfo),
 * then saveErrorMessages and finally uploadCrashInfo. Device, build and app details plus the stack
 * trace become a JSON string. That string is wrapped with time, partner and user fields in the
 * shared mMessage map and sent over HTTP. init must run before any crash, because collecting reads
 * mContext.
 */
package com.velnetor.tools.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.SPManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Description:全局异常捕获类
 */

public class GlobalExceptionManager implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static GlobalExceptionManager sInstance = null;

    private Context mContext;
    /**
     * The handler that was the default before init; it is called after reporting so the earlier
     * crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * The outer report that is uploaded; a LinkedHashMap keeps keys in insertion order, and each
     * crash overwrites the same keys.
     */
    private Map<String, Object> mMessage = new LinkedHashMap<>();

    private GlobalExceptionManager() {}

    public static GlobalExceptionManager getInstance() {
        if (sInstance == null) {
            synchronized (GlobalExceptionManager.class) {
                if (sInstance == null) {
                    sInstance = new GlobalExceptionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化方法
     *
     * @param context Context
     */
    public void init(Context context) {
        mContext = context;
        // The previous default handler is kept so it still runs after the report is built; a
        // second init keeps it rather than making this instance its own previous handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null throwable skips the report but is still passed on to the earlier handler.
        if (ex != null) {
            handleException(ex);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // Without an earlier handler, the process is ended directly.
            System.exit(0);
        }
    }

    /**
     * 异常处理
     *
     * @param ex Throwable
     */
    private void handleException(Throwable ex) {
        String errorMessages = collectErrorMessages(ex);
        saveErrorMessages(errorMessages);
    }

    /**
     * 收集错误信息
     *
     * @param ex Throwable
     */
    private String collectErrorMessages(Throwable ex) {
        Map<String, Object> datas = new LinkedHashMap<>();
        // This call sits outside the try, so init must already have set mContext.
        PackageManager pm = mContext.getPackageManager();
        try {
            datas.put("BRAND", Build.BRAND);
            datas.put("MODEL", Build.MODEL);
            datas.put("androidVersion", Build.VERSION.RELEASE);
            datas.put("androidSdk", String.valueOf(Build.VERSION.SDK_INT));
            datas.put("baseUrl", JrmfClient.getBaseUrl());
            datas.put("sdkVersion", "2.2.4");
            // If this throws, the catch below skips the remaining puts, so appVersion and
            // crashInfo are both absent from the JSON.
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                String versionName = (pi.versionName == null)
                        ? "null"
                        : pi.versionName;
                datas.put("appVersion", versionName);
            }
            datas.put("crashInfo", getCrashInfo(ex));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Whatever was put before a failure is still serialized; for example, a package lookup
        // failure yields only the six device and SDK fields.
        return GsonManager.getGson().toJson(datas);
    }

    /**
     * 获取错误信息
     *
     * @param ex Throwable
     */
    private String getCrashInfo(Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Writes the full trace, including causes, into the StringWriter; closing the PrintWriter
        // flushes it before toString.
        ex.printStackTrace(printWriter);
        printWriter.close();
        String result = writer.toString();
        LogUtil.e("GlobalException", "Exception Start ==========>\n" + result + "\n<==========Exception End");
        return result;
    }

    /**
     * 保存错误信息并上传到服务器
     *
     * @param errorMessages
     */
    private void saveErrorMessages(String errorMessages) {
        // The timestamp uses the device's default time zone at second precision; the locale only
        // affects formatting.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String time = format.format(new Date());
        mMessage.put("time", time);
        mMessage.put("deviceType", "android");
        mMessage.put("partnerId", JrmfClient.getPartnerid());
        // This is the userId stored by JrmfWalletClient.intentWallet, or an empty string if none
        // was stored.
        mMessage.put("custUid", SPManager.getInstance().getString(mContext, "userId", ""));
        // The inner report is stored as a JSON string, so the upload carries JSON text nested
        // inside the outer fields.
        mMessage.put("data", errorMessages);

        uploadCrashInfo();
    }

    private void saveCrashInfoToFile(String time) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : mMessage.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            sb.append(key).append("=").append(value).append("\n");
        }

        String fileName = "crash-" + time + ".log";


        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/jrmf_crash/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * 上传错误信息
     */
    private void uploadCrashInfo() {
        String crashInfo = (String) mMessage.get("data");
        // Only crashes whose collected data mentions "com.velnetor" are uploaded; other app crashes
        // are ignored.
        if (crashInfo != null && crashInfo.contains("com.velnetor")) {
            // The path is appended with no separator, so the base URL must end with a slash.
            String url = JrmfClient.getBaseUrl() + "api/appreport/reporterror.shtml";

            // Sends the whole mMessage map, including time, deviceType, partnerId, custUid and
            // data.
            OkHttpWork.getInstance().uploadContent(url, mMessage);
        }
    }
}
