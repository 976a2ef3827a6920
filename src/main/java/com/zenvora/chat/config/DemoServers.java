package com.zenvora.chat.config;

/**
 * The app server's address.
 */
public class DemoServers {

    /**
     * Base address of the app server; every caller gets this same fixed string.
     */
    public static String ZZServer() {
        return "https://api.service.example";
    }
}
