package com.zenvora.chat.config;

/**
 * 配置服务器环境
 */
final class ServerEnvs {

    /**
     * 切换服务器配置。
     */
    final static ServerConfig.ServerEnv SERVER = ServerConfig.ServerEnv.REL;
}
