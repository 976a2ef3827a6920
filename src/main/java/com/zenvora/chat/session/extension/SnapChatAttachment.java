/*
 * Snap-chat file attachment that keeps path, MD5, URL and size and serialises them as a custom
 * message of the SnapChat type. The JSONObject constructor restores those fields through load.
 */
package com.zenvora.chat.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment() {

    }

    public SnapChatAttachment(JSONObject data) {
        load(data);
    }

    /**
     * When send is true the local path is left out, so only the URL, the size and a non-empty MD5
     * go to the peer.
     */
    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();

        try {
            if (!send && !TextUtils.isEmpty(path)) {
                data.put(KEY_PATH, path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }

    private void load(JSONObject data) {
        this.path = data.getString(KEY_PATH);
        this.md5 = data.getString(KEY_MD5);
        this.url = data.getString(KEY_URL);
        // The key is checked first so that a missing size becomes 0 instead of a null Long being
        // unboxed.
        this.size = data.containsKey(KEY_SIZE) ? data.getLong(KEY_SIZE) : 0;
    }
}
