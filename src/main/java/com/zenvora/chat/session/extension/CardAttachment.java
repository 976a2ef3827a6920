/*
 * Carries a business-card message under the type CustomAttachmentType.card (7). parseData reads
 * the nick, account id and image URL from three sendCard* JSON keys into fields, and packData
 * writes them back through the getters.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;

//电子名片的自定义消息
public class CardAttachment extends CustomAttachment {
    private String nick;
    private String accid;
    private String imageUrl;

    public CardAttachment() {
        super(CustomAttachmentType.card);
    }

    /**
     * These are instance fields rather than static constants, but their values never change, so
     * parse and pack always use the same three keys.
     */
    private final String KEY_NICK = "sendCardNickName";
    private final String KEY_ACCID = "sendCardAccid";
    private final String KEY_IMAGE_URL = "sendCardImageUrl";


    public String getNick() {
        return nick;
    }

    public String getAccid() {
        return accid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void parseData(JSONObject data) {
        // A missing key leaves its field null, and packData then puts a null value under that key.
        nick = data.getString(KEY_NICK);
        accid = data.getString(KEY_ACCID);
        imageUrl = data.getString(KEY_IMAGE_URL);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_NICK, getNick());
        data.put(KEY_ACCID, getAccid());
        data.put(KEY_IMAGE_URL, getImageUrl());
        return data;
    }
}
