/* Stand-in for the messaging SDK's (NIM) NimUserInfo: a user of the messaging server. */
package com.netease.nimlib.sdk.uinfo.model;

public interface NimUserInfo extends UserInfo {
}
