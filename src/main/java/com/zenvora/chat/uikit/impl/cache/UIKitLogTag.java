/*
 * String constants used as log tags for the contact, friend, team, robot and user cache code of
 * the UI kit.
 */
package com.zenvora.chat.uikit.impl.cache;

/**
 * 基础模块LOG TAG
 */
public class UIKitLogTag {

    public final static String CONTACT = "CONTACT";

    public static final String FRIEND_CACHE = "FRIEND_CACHE";

    public static final String TEAM_CACHE = "TEAM_CACHE";

    public static final String ROBOT_CACHE = "ROBOT_CACHE";

    public static final String USER_CACHE = "USER_CACHE";
}
