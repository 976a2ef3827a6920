package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * A custom message of a type this version has no class for: its data kept as text.
 */
public class DefaultCustomAttachment extends CustomAttachment {

    private String content;

    public DefaultCustomAttachment() {
        // The message is packed with type 0, not with the type it was received with.
        super(0);
    }

    @Override
    protected void parseData(JSONObject data) {
        // The data is kept as raw text so packData returns it unchanged.
        content = data.toJSONString();
    }

    @Override
    protected JSONObject packData() {
        return content == null ? null : JSONObject.parseObject(content);
    }

    public String getContent() {
        return content;
    }
}
