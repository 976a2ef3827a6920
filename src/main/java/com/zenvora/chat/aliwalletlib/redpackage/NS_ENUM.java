package com.zenvora.chat.aliwalletlib.redpackage;

/**
 * Red packet status codes used as GrabAliRpBean.envelopeStatus.
 */
public interface NS_ENUM {
    //红包状态
    int RedPacketStatusNormal = 0;  //未领取
    /**
     * Also reported to the sender once the packet shows as received.
     */
    int RedPacketStatusGet = 1; //已领取
    int RedPacketStatusDue = 2; //已过期
    int RedPacketStatusNull = 3; //领光了
}
