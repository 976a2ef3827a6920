package com.zenvora.chat.common.util.sys;

import android.app.ActivityManager;
import android.content.Context;

public class SysInfoUtil {

    /** True when a task of this app already holds other activities under the current one. */
    public static boolean stackResumed(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getAppTasks lists only this app's tasks. Any task holding more than one activity counts.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            if (task.getTaskInfo().numActivities > 1) {
                return true;
            }
        }
        return false;
    }
}
