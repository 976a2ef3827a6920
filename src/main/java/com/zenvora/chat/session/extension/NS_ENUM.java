package com.zenvora.chat.session.extension;

/**
 * 支付宝工具包里用于解释发红包消息、接收红包消息的枚举值
 */
public interface NS_ENUM {
    /**
     * Same values as the redPacketStatus field comment: 0 normal, 1 taken, 2 expired, 3 all taken.
     */
    int RedPacketStatusNull = 3;// 红包领取完毕
    int RedPacketStatusNormal = 0;//正常抢单中
    int RedPacketStatusDue = 2;// 已经过期
    int RedPacketStatusGet = 1;//已经被领取
}
