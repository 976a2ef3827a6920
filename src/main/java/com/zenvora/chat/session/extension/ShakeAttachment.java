/*
 * Carries a message with text, an int notifyAll value and an array of member strings under the
 * type CustomAttachmentType.shake (14). parseData and packData convert these to and from JSON, and
 * the getters stand in defaults where a value is absent.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

//精灵跳一跳的自定义消息
public class ShakeAttachment extends CustomAttachment {
    private String sendContent;
    private int notifyAll;
    private String[] memberList;
    private final String KEY_CONTENT = "shakeSendContent";
    private final String KEY_LIST = "shakeMemberList";
    private final String KEY_NOTIFY = "shakeNotifyAll";

    public ShakeAttachment() {
        super(CustomAttachmentType.shake);
    }

    public int getNotifyAll() {
        return notifyAll;
    }

    /**
     * Returns a fresh empty array when no list is set, so callers and packData never receive null.
     */
    public String[] getMemberList() {
        return memberList == null ? new String[0] : memberList;
    }

    public void setNotifyAll(int notifyAll) {
        this.notifyAll = notifyAll;
    }

    public void setMemberList(String[] memberList) {
        this.memberList = memberList;
    }

    public String getContent() {
        return sendContent;
    }

    public void setContent(String content) {
        this.sendContent = content;
    }

    @Override
    protected void parseData(JSONObject data) {
        sendContent = data.getString(KEY_CONTENT);
        try {
            // fastjson's array is serialized again and read back by Gson as String[]. If the key
            // is missing, the array is null, so toJSONString throws; the exception is printed and
            // memberList keeps its prior value.
            JSONArray jsonArray = data.getJSONArray(KEY_LIST);
            Gson gson = new Gson();
            memberList = gson.fromJson(jsonArray.toJSONString(), String[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getInteger's result is unboxed, so a missing key throws. The empty catch then leaves
            // notifyAll unchanged, which is 0 on a new instance.
            notifyAll = data.getInteger(KEY_NOTIFY);
        } catch (Exception e) {

        }
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_CONTENT, getContent());
        try {
            // Goes through getMemberList, so the list key is written as an empty array when no
            // list was set.
            data.put(KEY_LIST, getMemberList());
            data.put(KEY_NOTIFY, getNotifyAll());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
