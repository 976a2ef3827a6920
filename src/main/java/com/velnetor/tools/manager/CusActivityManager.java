/*
 * Keeps an ordered list of open activities in a lazily created singleton, so code can find the
 * newest instance of a page class or finish every instance of it. Entries are appended on add and
 * dropped on remove. Lookups compare exact runtime classes, so subclasses never match.
 */
package com.velnetor.tools.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 页面栈：BaseActivity 在 onCreate 时 addActivity，在 onDestroy 时 removeActivity
 */
public class CusActivityManager {

    private static CusActivityManager sInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    private CusActivityManager() {
    }

    public static synchronized CusActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new CusActivityManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * @return 栈中最近打开的该类页面，没有则为 null
     */
    public <T extends Activity> T findActivity(Class<T> cls) {
        // Walks from the end so the most recently added match wins; with two open instances, the
        // later one is returned.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i);
            if (activity.getClass() == cls) {
                return cls.cast(activity);
            }
        }
        return null;
    }

    public void finishActivity(Class<? extends Activity> cls) {
        // Iterates a copy, so removeActivity calls made while pages finish cannot change the list
        // being looped over.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
