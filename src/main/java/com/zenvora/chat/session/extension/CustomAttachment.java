/*
 * Base class for custom attachments. Each subclass fixes its type in the constructor and converts
 * its own fields with parseData and packData, while this class wraps them in the shared type/data
 * envelope.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A custom message's attachment: its type and its data, sent as CustomAttachParser packs them.
 */
public abstract class CustomAttachment implements MsgAttachment {

    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    /**
     * Null data leaves the subclass fields at their defaults instead of calling parseData.
     */
    public void fromJson(JSONObject data) {
        if (data != null) {
            parseData(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachParser.packData(type, packData());
    }

    public int getType() {
        return type;
    }

    protected abstract void parseData(JSONObject data);

    protected abstract JSONObject packData();
}
