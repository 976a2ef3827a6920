/*
 * Holds the payload of an outgoing red-packet message and converts it to and from a fastjson
 * JSONObject. parseData copies six keyed values into fields, and packData writes the same six keys
 * back. The accessors and the obtain factory fill the fields in between. The constructor fixes the
 * type to CustomAttachmentType.AlipayRedPacket (9), and the key strings below are the JSON format
 * both directions share.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 发红包的消息
 * 种类：发送的消息
 */
public class AliRedPacketAttachment extends CustomAttachment {

    /**
     * These key names are the JSON format, so renaming one stops parseData from reading payloads
     * packed under the old name.
     */
    private static final String KEY_CONTENT = "content";
    private static final String KEY_ID = "redPacketId";
    private static final String KEY_TITLE = "title";
    private static final String KEY_RED_PACKET_MONEY = "redPacketMoney";
    private static final String KEY_RED_PACKET_COUNT = "redPacketCount";
    private static final String KEY_RED_PACKET_STATUS = "redPacketStatus";

    private String content;      // 内容
    private String title;   // 名称
    private String redPacketId;      // 红包id
    private String redPacketMoney;    //红包总额
    private int redPacketCount;   //红包总个数
    private int redPacketStatus;   //红包状态 0-正常抢单中、1-已经被领取、2-已经过期、3-已领完

    public AliRedPacketAttachment() {
        super(CustomAttachmentType.AlipayRedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        content = data.getString(KEY_CONTENT);
        redPacketId = data.getString(KEY_ID);
        title = data.getString(KEY_TITLE);
        redPacketMoney = data.getString(KEY_RED_PACKET_MONEY);
        // getInteger returns an Integer that is unboxed into an int field, so the count and status
        // keys must be present. The opened-packet attachment uses getIntValue instead, which reads
        // a missing key as 0.
        redPacketCount = data.getInteger(KEY_RED_PACKET_COUNT);
        redPacketStatus = data.getInteger(KEY_RED_PACKET_STATUS);
    }

    @Override
    public JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CONTENT, content);
        data.put(KEY_ID, redPacketId);
        data.put(KEY_TITLE, title);
        data.put(KEY_RED_PACKET_MONEY, redPacketMoney);
        data.put(KEY_RED_PACKET_COUNT, redPacketCount);
        data.put(KEY_RED_PACKET_STATUS, redPacketStatus);
        return data;
    }

    public String getRpContent() {
        return content;
    }

    public String getRpId() {
        return redPacketId;
    }

    public String getRpTitle() {
        return title;
    }

    public void setRpContent(String content) {
        this.content = content;
    }

    public void setRpId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public void setRpTitle(String title) {
        this.title = title;
    }

    public String getRedPacketMoney() {
        return redPacketMoney;
    }

    public void setRedPacketMoney(String redPacketMoney) {
        this.redPacketMoney = redPacketMoney;
    }

    public int getRedPacketCount() {
        return redPacketCount;
    }

    public void setRedPacketCount(int redPacketCount) {
        this.redPacketCount = redPacketCount;
    }

    public int getRedPacketStatus() {
        return redPacketStatus;
    }

    public void setRedPacketStatus(int redPacketStatus) {
        this.redPacketStatus = redPacketStatus;
    }

    /**
     * Fills content from blessings, plus id, title and status. redPacketMoney stays null and
     * redPacketCount stays 0 until their setters are called, and packData writes them as they
     * stand.
     */
    public static AliRedPacketAttachment obtain(String blessings, String redPacketId, String title, int redPacketStatus) {
        AliRedPacketAttachment attachment = new AliRedPacketAttachment();
        attachment.setRpContent(blessings);
        attachment.setRpId(redPacketId);
        attachment.setRpTitle(title);
        attachment.setRedPacketStatus(redPacketStatus);
        return attachment;
    }

}
