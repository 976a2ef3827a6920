/*
 * Holds the SDK's shared static setup: the server base URL, the application context, the partner
 * id and name in SPManager storage, and flags for status-bar tint and dynamic-code checks. One of
 * the init overloads must run first, because the storage getters and setters use the context that
 * init saves. Init saves the partner values and runs checkSDK, which sets up the global exception
 * manager and calls init(Context) on each optional library's HttpManager found by reflection. It
 * then sends a request whose result is cached as the flag read by getShowFumin.
 */
package com.velnetor.tools;

import android.content.Context;

import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.http.model.FuminShow;
import com.velnetor.tools.interfaces.IJrmfUserInfoProvider;
import com.velnetor.tools.manager.GlobalExceptionManager;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ManifestUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class JrmfClient {
    /**
     * False until dynamicVail is called; only stored and returned here.
     */
    private static boolean DYNAMIC_VAIL = false;// 是否需要动态码验证
    private static boolean isTintStatusBar = true;
    private static int SDK_TYPE=2;
    private static String JRMF_BASE_URL;
    private static Context appContext;
    private static IJrmfUserInfoProvider mJrmfUserInfoProvider;

    static {
        // SDK_TYPE is 2 when the class loads, so only the third branch runs; any value other than
        // 0, 1 or 2 would leave the URL null.
        if(SDK_TYPE==1){
            JRMF_BASE_URL = "http://api-fm.example/";
        }else if(SDK_TYPE==0){
            JRMF_BASE_URL = "https://api2.example/";
        }else if(SDK_TYPE==2){
            JRMF_BASE_URL="https://partner-api.example/";
        }

    }

    /**
     * 注意：正式环境上不需要开启
     *
     * @param isDebug 是否开启Debug
     */
    public static void isDebug(boolean isDebug) {
        // Picks the URL from the same SDK_TYPE switch as the static block. It overwrites any URL
        // set earlier through setBaseUrl, so call setBaseUrl after this to keep a custom server.
        if (isDebug) {
            if(SDK_TYPE==1){
                JRMF_BASE_URL = "http://ms-api2.example/";
            }else if(SDK_TYPE==0){
                JRMF_BASE_URL = "http://ms-api.example/";
            }else if(SDK_TYPE==2){
                JRMF_BASE_URL = "http://yeepay-api.example/";
            }
        } else {
            if(SDK_TYPE==1){
                JRMF_BASE_URL = "http://api-fm.example/";
            }else if(SDK_TYPE==0){
                JRMF_BASE_URL = "https://api2.example/";
            }else if(SDK_TYPE==2){
                JRMF_BASE_URL="https://partner-api.example/";
            }
        }
    }

    public static void init(Context context) {
        // The application context is kept rather than the passed one, so the static field doesn't
        // hold on to an Activity.
        appContext = context.getApplicationContext();
        String partnerId = ManifestUtil.getMetaData(context, "JRMF_PARTNER_ID");
        LogUtil.e(partnerId);
        // An empty partner id makes init fail at once; nothing after this point runs, so the
        // exception handler, the device-info upload and the logo request are not set up.
        if (StringUtil.isNotEmptyAndNull(partnerId)) {
            SPManager.getInstance().putString(context, "partner_id", partnerId);
        } else {
            throw new IllegalStateException("partner_id 不能为空");
        }

        String partnerName = ManifestUtil.getMetaData(context, "JRMF_PARTNER_NAME");
        LogUtil.e("partnerName:", partnerName);
        // The partner name is stored only when present, so an earlier stored name survives a
        // missing meta-data entry.
        if (StringUtil.isNotEmpty(partnerName) && StringUtil.isNotEmptyAndNull(partnerName)) {
            SPManager.getInstance().putString(context, "partner_name", partnerName);
        }
        checkSDK();
        // The request is asynchronous, so getShowFumin reads the default 0, which means false,
        // until a successful reply is stored.
        getFuminLogoShow(partnerId);
    }

    public static void init(Context context, String partnerId, String partnerName) {
        appContext = context.getApplicationContext();
        if (StringUtil.isNotEmptyAndNull(partnerId)) {
            SPManager.getInstance().putString(context, "partner_id", partnerId);
        } else {
            throw new IllegalStateException("partner_id 不能为空");
        }

        // Unlike the manifest overload, this one stores partnerName unconditionally, even when it
        // is empty.
        SPManager.getInstance().putString(context, "partner_name", partnerName);
        checkSDK();
        getFuminLogoShow(partnerId);
    }

    private static void getFuminLogoShow(String partnerId) {
        final Map<String, Object> requestParamsMap = new HashMap<>();
        requestParamsMap.put("partnerId", partnerId);
        OkHttpWork.getInstance().post("api/v1/wallet/isShowFuMin.shtml", requestParamsMap, new OkHttpModelCallBack<FuminShow>() {
            @Override
            public void onSuccess(FuminShow fuminShow) {
                // Only successful replies are stored; a failed or unsuccessful call leaves the
                // previous value in storage.
                if (fuminShow.isSuccess()) {
                    SPManager.getInstance().putInt(appContext, "jrmfShowFumin", fuminShow.show);
                }
            }

            @Override
            public void onFail(String result) {

            }
        });
    }

    public static void dynamicVail(boolean dynamicVail) {
        DYNAMIC_VAIL = dynamicVail;
    }

    public static boolean isDynamicVail() {
        return DYNAMIC_VAIL;
    }

    /**
     * 返回当前sdk的类型
     *
     * @return sdk类型
     */
    public static int getSdkType() {
        return SDK_TYPE;
    }

    /**
     * 富民标识是否需要展示
     *
     * @return 富民标识是否展示
     */
    public static boolean getShowFumin() {
        // Only a stored 1 counts as shown; 0, the default and any other value give false.
        return SPManager.getInstance().getInt(appContext, "jrmfShowFumin", 0) == 1;
    }

    public static String getPartnerid() {
        // Returns an empty string until a partner id has been stored.
        return SPManager.getInstance().getString(appContext, "partner_id", "");
    }

    /**
     * Writes through the context saved by init, so this is meant to follow init; an empty or null
     * id throws and leaves the stored id unchanged.
     */
    public static void setPartnerid(String partnerId) {
        if (StringUtil.isNotEmptyAndNull(partnerId)) {
            SPManager.getInstance().putString(appContext, "partner_id", partnerId);
        } else {
            throw new IllegalStateException("partner_id 不能为空");
        }
    }

    /**
     * Each library gets its own try block, so a missing one doesn't stop the others. Class.forName
     * throws when a library isn't bundled. A failure inside a library's init arrives wrapped in
     * InvocationTargetException and is logged with the same missing-library message.
     */
    private static void checkSDK() {
        // The exception manager is set up before any library init runs.
        GlobalExceptionManager.getInstance().init(appContext);

        //红包SDK
        try {
            Class<?> rpClass = Class.forName("com.velnetor.rplib.http.HttpManager");
            Method init = rpClass.getDeclaredMethod("init", Context.class);
            init.invoke(rpClass, appContext);
        } catch (Exception e) {
            LogUtil.e("no rplib");
        }
        //钱包SDK
        try {
            Class<?> walletClass = Class.forName("com.velnetor.walletlib.http.HttpManager");
            Method init = walletClass.getDeclaredMethod("init", Context.class);
            init.invoke(walletClass, appContext);
        } catch (Exception e) {
            LogUtil.e("no walletlib");
        }

        //企业钱包
        try {
            Class<?> eWalletClass = Class.forName("com.velnetor.ewalletlib.http.HttpManager");
            Method init = eWalletClass.getDeclaredMethod("init", Context.class);
            init.invoke(eWalletClass, appContext);
        } catch (Exception e) {
            LogUtil.e("no EnterpriseWalletlib");
        }

        //钱包支付
        try {
            Class<?> walletPayClass = Class.forName("com.velnetor.walletpaylib.http.HttpManager");
            Method init = walletPayClass.getDeclaredMethod("init", Context.class);
            init.invoke(walletPayClass, appContext);
        } catch (Exception e) {
            LogUtil.e("no walletpaylib");
        }
    }

    /**
     * 是否给状态栏着色
     */
    public static void setTintStatusBar(boolean status) {
        isTintStatusBar = status;
    }

    public static boolean getIsTintStatusBar() {
        return isTintStatusBar;
    }

    /**
     * 设置服务器地址
     */
    public static void setBaseUrl(String baseUrl) {
        // Replaces the URL chosen by SDK_TYPE until the next isDebug call.
        JRMF_BASE_URL = baseUrl;
    }

    public static String getBaseUrl() {
        return JRMF_BASE_URL;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 注册用户信息提供者
     *
     * @param provider 用户信息提供者
     */
    public static void registJrmfUserInfoProvider(IJrmfUserInfoProvider provider) {
        // Null until registered; a later registration replaces the earlier provider.
        mJrmfUserInfoProvider = provider;
    }

    public static IJrmfUserInfoProvider getJrmfUserInfoProvider() {
        return mJrmfUserInfoProvider;
    }
}
