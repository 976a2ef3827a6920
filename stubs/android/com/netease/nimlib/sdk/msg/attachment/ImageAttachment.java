/* Stand-in for the messaging SDK's (NIM) ImageAttachment: its thumbnail is the picture itself. */
package com.netease.nimlib.sdk.msg.attachment;

public class ImageAttachment extends FileAttachment {
    public String getThumbPath() {
        return getPath();
    }
}
