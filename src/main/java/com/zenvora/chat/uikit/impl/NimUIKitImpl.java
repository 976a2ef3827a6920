package com.zenvora.chat.uikit.impl;

import com.zenvora.chat.config.DemoServers;

/**
 * The UI kit's settings: the base URL of the app's own services (favourites, ...).
 */
public class NimUIKitImpl {

    public static String getServerUrl() {
        // Each call asks DemoServers; nothing is cached here.
        return DemoServers.ZZServer();
    }
}
