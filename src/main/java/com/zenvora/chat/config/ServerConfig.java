/*
 * Defines the server environments, each with a one-letter tag, and reports whether the environment
 * constant in ServerEnvs is the test one.
 */
package com.zenvora.chat.config;

/**
 * 一些测试/发布环境的配置。
 */
public final class ServerConfig {

    public enum ServerEnv {
        TEST("t"),
        PRE_REL("p"),
        REL("r");

        String tag;

        ServerEnv(String tag) {
            this.tag = tag;
        }
    }

    /**
     * 测试环境。
     */
    public static boolean testServer() {

        return ServerEnvs.SERVER == ServerEnv.TEST;

    }

}
