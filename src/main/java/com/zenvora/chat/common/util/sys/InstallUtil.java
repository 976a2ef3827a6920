package com.zenvora.chat.common.util.sys;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallUtil {

    /** The installed version name of pkg, or "" when it is not installed. */
    public static String getVersionName(Context context, String pkg) {
        try {
            String v = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
            // A package may declare no versionName. That null is folded to "", the same as a
            // missing package.
            return v == null ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
