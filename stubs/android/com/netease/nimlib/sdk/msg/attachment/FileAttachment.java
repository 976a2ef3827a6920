/* Stand-in for the messaging SDK's (NIM) FileAttachment: a file a message carries. */
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONObject;

import java.io.File;

public class FileAttachment implements MsgAttachment {
    protected String path;
    protected String md5;
    protected String url;
    protected long size;

    public FileAttachment() {
    }

    public String getPath() {
        return path != null && new File(path).exists() ? path : null;
    }

    public void setPath(String path) {
        this.path = path;
        this.size = path == null ? 0 : new File(path).length();
    }

    /** The stand-in server keeps a file where it was sent from, so that is where its URL points. */
    public String getUrl() {
        return url != null ? url : path;
    }

    public String getFileName() {
        return path == null ? null : new File(path).getName();
    }

    public String getExtension() {
        String name = getFileName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject o = new JSONObject();
            if (!send) {
                o.put("path", path);
            }
            o.put("md5", md5).put("url", url).put("size", size);
            return o.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
