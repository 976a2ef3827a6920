/*
 * Extra configuration holder whose provide method has an empty body.
 */
package com.zenvora.chat.config;

/**
 * 额外配置项
 */
public class ExtraOptions {
    public static void provide() {
    }
}
