/*
 * Reads one application meta-data entry through PackageManager and returns it as text.
 */
package com.velnetor.tools.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {

    /**
     * 读取 application 的 meta-data；数字等非字符串值转成字符串，没有则为 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // String.valueOf converts non-string values, so an integer entry 123 becomes
                // "123".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("ManifestUtil", e);
        }
        // Reached when the entry is absent, the meta-data is empty or the package lookup failed.
        return null;
    }
}
