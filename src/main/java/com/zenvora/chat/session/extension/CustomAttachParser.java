/*
 * Turns the JSON of a custom message into an attachment object and packs attachments back into
 * that JSON. parse reads the integer type, creates an empty object of the matching class, and lets
 * it fill itself from the data object through fromJson. packData is what every CustomAttachment's
 * toJson calls, so both directions use the same type and data keys.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * The custom attachments' wire format, {"type":N,"data":{...}}, and its parser, handed to the SDK
 * at start: each type with a class becomes that class, any other a DefaultCustomAttachment.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment;
        try {
            JSONObject object = JSON.parseObject(json);
            // getInteger yields an Integer; if the type key is missing, unboxing null throws, and
            // the catch turns that into a DefaultCustomAttachment.
            int type = object.getInteger(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                // SnapChat is built directly from the data and returned, skipping fromJson.
                case CustomAttachmentType.SnapChat:
                    return new SnapChatAttachment(data);
                case CustomAttachmentType.RedPacket:
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.card:
                    attachment = new CardAttachment();
                    break;
                case CustomAttachmentType.AlipayRedPacket:
                    attachment = new AliRedPacketAttachment();
                    break;
                case CustomAttachmentType.OpenedAlipayRedPacket:
                    attachment = new AliRedPacketOpenedAttachment();
                    break;
                case CustomAttachmentType.share_app:
                    attachment = new ShareAppAttachment();
                    break;
                case CustomAttachmentType.share_link:
                    attachment = new ShareLinkAttachment();
                    break;
                case CustomAttachmentType.shake:
                    attachment = new ShakeAttachment();
                    break;
                // Unknown types keep their data as text in a DefaultCustomAttachment, whose own
                // type is 0 rather than the number received.
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            attachment.fromJson(data);
        } catch (Exception e) {
            // Any error, such as invalid JSON or a throwing parseData, yields a
            // DefaultCustomAttachment with null content, since fromJson is never called on it.
            attachment = new DefaultCustomAttachment();
        }
        return attachment;
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        // Null data leaves the data key out; for example, type 3 with null packs to {"type":3},
        // and parsing that back passes null to fromJson, which skips parseData.
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
