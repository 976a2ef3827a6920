/*
 * Reminder states for messages as ints: 0 unread, 1 read.
 */
package com.zenvora.chat.session.model;

// 用于标记需要提醒的消息的状态
public class AckMsgReminderId {
    public static final int UNREAD = 0;     // 未读
    public static final int READ = 1;       // 已读
}
