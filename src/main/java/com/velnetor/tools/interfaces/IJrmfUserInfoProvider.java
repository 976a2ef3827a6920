package com.velnetor.tools.interfaces;

/**
 * 用户信息提供者，由接入方通过 JrmfClient.registJrmfUserInfoProvider 注册
 */
public interface IJrmfUserInfoProvider {
}
