/*
 * Hands out one shared Gson instance, created on the first call while holding the class lock.
 */
package com.velnetor.tools.manager;

import com.google.gson.Gson;

/**
 * Description:Gson 管理类
 */

public class GsonManager {

    private static volatile Gson mGson;

    public static Gson getGson() {
        synchronized (GsonManager.class) {
            if (mGson == null) {
                mGson = new Gson();
            }
            return mGson;
        }
    }

}
