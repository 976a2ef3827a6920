/*
 * Share-link payload for a custom chat attachment of type share_link. It holds seven strings: a
 * web page's title, content, URL and image data, an app name, an app icon and an extra field.
 * parseData fills the fields from a JSONObject. packData builds a new JSONObject from the getters
 * under the same seven keys, so a packed object parses back to the same values. The setters let a
 * sender fill the fields before packing.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;

public class ShareLinkAttachment extends CustomAttachment {

    //标题
    private String title;

    private String content;

    private String weburl;

    private String imageData;

    //分享应用的名称
    private String appname;

    private String appicon;

    //扩展字段
    private String extention;

    /**
     * These are the wire keys shared by parseData and packData. Renaming one changes the JSON
     * format, and data packed under the old key would no longer be read into that field.
     */
    private final String WEB_PAGE_TITLE = "webpageTitle";

    private final String WEB_PAGE_CONTENT = "webpageContent";

    private final String WEB_PAGE_URL = "webpageUrl";

    private final String WEB_PAGE_IMAGE_DATA = "webpageImageData";

    private final String WEB_PAGE_APP_NAME = "webpageAppName";

    private final String WEB_PAGE_APP_ICON = "webpageAppIcon";

    private final String WEB_PAGE_APP_EXTENTION = "webpageExtention";

    public ShareLinkAttachment() {
        super(CustomAttachmentType.share_link);
    }

    /**
     * A fastjson getString call yields null when its key is absent, so a partial payload leaves
     * the matching fields null instead of failing.
     */
    @Override
    protected void parseData(JSONObject data) {
        this.title = data.getString(WEB_PAGE_TITLE);
        this.content = data.getString(WEB_PAGE_CONTENT);
        this.weburl = data.getString(WEB_PAGE_URL);
        this.imageData = data.getString(WEB_PAGE_IMAGE_DATA);
        this.appname = data.getString(WEB_PAGE_APP_NAME);
        this.appicon = data.getString(WEB_PAGE_APP_ICON);
        this.extention = data.getString(WEB_PAGE_APP_EXTENTION);
    }

    /**
     * Values come through the getters, so whatever the setters stored before packing is what gets
     * written.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(WEB_PAGE_TITLE, getTitle());
        data.put(WEB_PAGE_CONTENT, getContent());
        data.put(WEB_PAGE_URL, getWeburl());
        data.put(WEB_PAGE_IMAGE_DATA, getImageData());
        data.put(WEB_PAGE_APP_NAME, getAppname());
        data.put(WEB_PAGE_APP_ICON, getAppicon());
        data.put(WEB_PAGE_APP_EXTENTION, getExtention());
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }
}
