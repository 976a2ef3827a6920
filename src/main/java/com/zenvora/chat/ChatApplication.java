package com.zenvora.chat;

import android.app.Application;

import com.velnetor.tools.JrmfClient;

/**
 * The app's Application: it starts the app's parts, in order, when the process starts.
 */
public class ChatApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JrmfClient.init(this);
    }
}
