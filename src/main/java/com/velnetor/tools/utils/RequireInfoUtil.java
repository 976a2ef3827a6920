/*
 * Collects device and user details as strings. Most methods return "" when the source is missing,
 * unreadable or not permitted. The model, system version, application name and partner id are
 * returned as obtained. Most methods take the app context from JrmfClient, and stored ids come
 * from SPManager.
 */
package com.velnetor.tools.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.velnetor.tools.JrmfClient;

import java.util.UUID;

/**
 * 设备信息（设备信息采集与请求公共参数），取不到时为 ""
 */
public class RequireInfoUtil {

    public static String getDeviceID() {
        Context context = JrmfClient.getAppContext();
        if (context == null) return "";
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSerialNum() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /**
     * 首次生成后保存，之后不变
     */
    public static String getDeviceUUID() {
        Context context = JrmfClient.getAppContext();
        // Without an app context, SPManager returns "" and ignores the write, so each such call
        // produces a new random UUID.
        String uuid = SPManager.getInstance().getString(context, "deviceUUID", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            SPManager.getInstance().putString(context, "deviceUUID", uuid);
        }
        return uuid;
    }

    public static String getMobileIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw a SecurityException when the phone-state permission is
            // missing; the catch turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    public static String getMobileSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * 有定位权限时取最近一次位置 "经度,纬度"
     */
    public static String getLocation(Context context) {
        // Only the coarse location permission is checked, and the network provider's last fix is
        // read without requesting a new one.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Longitude comes first, for example "12.5,34.25".
            return location == null ? "" : location.getLongitude() + "," + location.getLatitude();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPartnerId() {
        return JrmfClient.getPartnerid();
    }

    public static String getUserId(Context context) {
        // Returns the value stored under "userId", or "" when nothing has been saved.
        return SPManager.getInstance().getString(context, "userId", "");
    }
}
