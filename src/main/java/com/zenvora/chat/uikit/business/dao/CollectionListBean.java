/*
 * Holds one favourite as read from the local table or exchanged as JSON. It has public fields for
 * the values CollectionDao sets directly and getters and setters for the rest. toJson and
 * parseJson map the fields to and from the same keys the upload request uses (type, content,
 * title, linkUrl, imageUrl, time, thumbUrl, appName, extention), and they skip empty values in
 * both directions.
 */
package com.zenvora.chat.uikit.business.dao;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListBean implements Serializable {

    /**
     * Row id given by the table's autoincrement key; this is the value CollectionDao.delete takes.
     */
    public int id;
    public int type;//收藏消息类型
    public String time;//收藏时间
    /**
     * Defaults to an empty string rather than null, so toJson leaves content out for a bean whose
     * text was never set.
     */
    public String text = "";//文本内容
    /**
     * Filled from the url_image column by CollectionDao.findAll.
     */
    public String html_icon;//图片
    public String html;//超链接（用户收藏的某条内容）
    private String accid;
    private String image;//图片地址

    private String html_title;//html的标题
    /**
     * Not stored in the local table and not written by toJson; within this class, only its
     * accessors and toString read it.
     */
    private int serId;
    /**
     * thumbUrl, appName and extention exist only in JSON: the local table has no columns for them,
     * so beans from findAll leave them null.
     */
    private String thumbUrl;
    private String appName;
    private String extention;

    /**
     * Leaves out thumbUrl, appName and extention.
     */
    @Override
    public String toString() {
        return "CollectionListBean{" +
                "id=" + id +
                ", type=" + type +
                ", time='" + time + '\'' +
                ", text='" + text + '\'' +
                ", html_icon='" + html_icon + '\'' +
                ", html='" + html + '\'' +
                ", accid='" + accid + '\'' +
                ", image='" + image + '\'' +
                ", html_title='" + html_title + '\'' +
                ", serId=" + serId +
                '}';
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getHtml_icon() {
        return html_icon;
    }

    public void setHtml_icon(String html_icon) {
        this.html_icon = html_icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHtml_title() {
        return html_title;
    }

    public void setHtml_title(String html_title) {
        this.html_title = html_title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getExtention() {
        return extention;
    }

    public void setExtention(String extention) {
        this.extention = extention;
    }

    /**
     * 转为json
     */
    public JSONObject toJson() {
        // Each key is put in its own try block, so one failure does not stop the remaining keys;
        // id, accid, html_icon and serId are never written.
        JSONObject json = new JSONObject();
        try {
            // A type of 0, the int default, is treated as unset and left out.
            if (getType() != 0) {
                json.put("type", getType());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // TextUtils.isEmpty treats null and an empty string alike, so either one leaves the
            // key out.
            if (!TextUtils.isEmpty(getText())) {
                json.put("content", getText());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getHtml_title())) {
                json.put("title", getHtml_title());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getHtml())) {
                json.put("linkUrl", getHtml());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getImage())) {
                json.put("imageUrl", getImage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getTime())) {
                json.put("time", getTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getThumbUrl())) {
                json.put("thumbUrl", getThumbUrl());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getAppName())) {
                json.put("appName", getAppName());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(getExtention())) {
                json.put("extention", getExtention());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 解析json
     */
    public void parseJson(JSONObject json) {
        // getInt and getString throw JSONException when a key is missing, so each read sits in its
        // own try; a missing key leaves the current field unchanged instead of stopping the parse.
        try {
            // A type of 0 in the JSON is ignored, so it cannot clear a type already set.
            if (json.getInt("type") != 0) {
                type = json.getInt("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Empty strings are skipped too, so parsing never overwrites a field with an empty
            // value; for example, parsing {"content":""} into a bean whose text is "hi" keeps
            // "hi".
            if (!TextUtils.isEmpty(json.getString("content"))) {
                text = json.getString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("title"))) {
                html_title = json.getString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("linkUrl"))) {
                html = json.getString("linkUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("imageUrl"))) {
                image = json.getString("imageUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("time"))) {
                time = json.getString("time");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("thumbUrl"))) {
                thumbUrl = json.getString("thumbUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("appName"))) {
                appName = json.getString("appName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (!TextUtils.isEmpty(json.getString("extention"))) {
                extention = json.getString("extention");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSerId(int serId) {
        this.serId = serId;
    }
    public int getSerId() {
        return serId;
    }
}
