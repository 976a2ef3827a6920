/*
 * Carries a shared-app card of seven strings: title, content, web URL, image data, app name, app
 * icon and an extension value. parseData and packData map each one to its own webpage* JSON key,
 * under the type CustomAttachmentType.share_app (12). The fields are stored as given, with no
 * checks on their contents.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;

//分享应用的自定义消息
public class ShareAppAttachment extends CustomAttachment {
    /**
     * These keys are the JSON format. The extension key is spelled webpageExtention, without App,
     * unlike the name and icon keys, so senders must use exactly that spelling.
     */
    private final String WEB_PAGE_TITLE = "webpageTitle";
    private final String WEB_PAGE_CONTENT = "webpageContent";
    private final String WEB_PAGE_URL = "webpageUrl";
    private final String WEB_PAGE_IMAGE_DATA = "webpageImageData";
    private final String WEB_PAGE_APP_NAME = "webpageAppName";
    private final String WEB_PAGE_APP_ICON = "webpageAppIcon";
    private final String WEB_PAGE_APP_EXTENTION = "webpageExtention";
    private String appicon;
    private String title;
    private String content;
    private String weburl;
    private String imageData;
    private String appname;
    private String extention;


    public ShareAppAttachment() {
        super(CustomAttachmentType.share_app);
    }

    @Override
    protected void parseData(JSONObject data) {
        // getString returns null for an absent key, so a partial payload parses without error and
        // leaves the missing fields null.
        title = data.getString(WEB_PAGE_TITLE);
        content = data.getString(WEB_PAGE_CONTENT);
        weburl = data.getString(WEB_PAGE_URL);
        imageData = data.getString(WEB_PAGE_IMAGE_DATA);
        appname = data.getString(WEB_PAGE_APP_NAME);
        appicon = data.getString(WEB_PAGE_APP_ICON);
        extention = data.getString(WEB_PAGE_APP_EXTENTION);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // Writes all seven keys through the getters, matching what parseData reads, so parsing a
        // packed attachment again restores every field, nulls included.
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

    /**
     * Returns whatever string was parsed from webpageExtention or set directly; null when neither
     * happened.
     */
    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }
}
