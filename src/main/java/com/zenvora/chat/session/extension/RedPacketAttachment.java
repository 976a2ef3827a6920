/*
 * Red packet attachment for the red packet service, carrying three strings under the keys content,
 * redPacketId and title. The parser creates it for the RedPacket type, and its getters and setters
 * use Rp-prefixed names for the same fields.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 发红包的消息（红包服务）: the packet's blessing, id and name.
 */
public class RedPacketAttachment extends CustomAttachment {

    private static final String KEY_CONTENT = "content";
    private static final String KEY_ID = "redPacketId";
    private static final String KEY_TITLE = "title";

    private String content;
    private String redPacketId;
    private String title;

    public RedPacketAttachment() {
        super(CustomAttachmentType.RedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key gives a null field; no value is checked here.
        content = data.getString(KEY_CONTENT);
        redPacketId = data.getString(KEY_ID);
        title = data.getString(KEY_TITLE);
    }

    @Override
    protected JSONObject packData() {
        // Writes the fields back under the same keys parseData reads, so a parsed attachment
        // repacks to the same data.
        JSONObject data = new JSONObject();
        data.put(KEY_CONTENT, content);
        data.put(KEY_ID, redPacketId);
        data.put(KEY_TITLE, title);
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
}
