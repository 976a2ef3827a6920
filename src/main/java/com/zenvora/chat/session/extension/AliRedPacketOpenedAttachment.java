/*
 * Holds the payload of a red-packet-opened notice: sender, opener, packet id, a done flag, and the
 * packet's money, count and status. It also turns that payload into display text for a chat
 * session. parseData and packData map the seven fields to and from JSON keys. The two obtain
 * factories are the only way to set the sender, opener, id and done flag. getDesc builds its
 * sentence from getOpenNickName and getSendNickName, which both resolve names through
 * getDisplayName according to the session type.
 */
package com.zenvora.chat.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.velnetor.tools.utils.LogUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.uikit.business.team.helper.TeamHelper;
import com.zenvora.chat.uikit.business.uinfo.UserInfoHelper;

/**
 * 领取红包消息
 * 类型：接收的消息
 */
public class AliRedPacketOpenedAttachment extends CustomAttachment {

    /**
     * These keys are shared by parseData and packData; the sender and opener account ids travel
     * under sendPacketId and openPacketId.
     */
    private static final String KEY_SEND = "sendPacketId";
    private static final String KEY_OPEN = "openPacketId";
    private static final String KEY_RP_ID = "redPacketId";
    private static final String KEY_DONE = "isGetDone"; //领取成功
    private static final String KEY_RED_PACKET_MONEY = "redPacketMoney";   //红包总额
    private static final String KEY_RED_PACKET_COUNT = "redPacketCount";   //红包个数
    private static final String KEY_RED_PACKET_STATUS = "redPacketStatus";   //红包状态

    private String sendAccount; //发红包的人
    private String openAccount; //领取红包的人
    private String redPacketId;
    private boolean isGetDone;
    private String redPacketMoney;    //红包总额
    private int redPacketCount;  //红包个数
    private int redPacketStatus; //红包状态

    public AliRedPacketOpenedAttachment() {
        super(CustomAttachmentType.OpenedAlipayRedPacket);
    }

    public String getSendNickName(SessionTypeEnum sessionTypeEnum, String targetAccount) {
        String displayName;
        // The sender is shown as 自己 only when the logged-in account from DemoCache is both sender
        // and opener, as when a user opens their own packet. In every other case the sender's
        // display name is looked up.
        if (DemoCache.getAccount().equals(sendAccount) && DemoCache.getAccount().equals(openAccount)) {
            displayName = "自己";
        } else {
            displayName = getDisplayName(sessionTypeEnum, targetAccount, sendAccount);
        }
        return displayName;
    }

    public String getOpenNickName(SessionTypeEnum sessionTypeEnum, String targetAccount) {
        String displayName = getDisplayName(sessionTypeEnum, targetAccount, openAccount);
        return displayName;
    }

    /**
     * Returns true only when both stored accounts and the argument are non-null and the argument
     * equals the opener or the sender. For example, with open=a and send=b, the result is true for
     * b and false for c or null. All three values are logged before the check.
     */
    public boolean belongTo(String account) {
        LogUtil.i("openAccount:" + openAccount + "   sendAccount:" + sendAccount + "   account:" + account);
        return (openAccount != null && sendAccount != null && account != null) && (openAccount.equals(account) || sendAccount.equals(account));
    }

    private String getDisplayName(SessionTypeEnum sessionTypeEnum, String targetAccount, String member) {
        // Team sessions pass targetAccount and the member to TeamHelper. P2P sessions pass the
        // member with 你 to UserInfoHelper. Any other session type yields an empty string, which
        // leaves that name blank in getDesc.
        return sessionTypeEnum == SessionTypeEnum.Team ? TeamHelper.getTeamMemberDisplayNameYou(targetAccount, member) : sessionTypeEnum == SessionTypeEnum.P2P ? UserInfoHelper.getUserDisplayNameEx(member, "你") : "";
    }

    public String getDesc(SessionTypeEnum sessionTypeEnum, String targetAccount) {
        String sendPerson = getSendNickName(sessionTypeEnum, targetAccount);
        String openPerson = getOpenNickName(sessionTypeEnum, targetAccount);
        // The opener fills the first %s and the sender the second. So in a P2P session where the
        // current user opened their own packet, the text is the opener's looked-up name followed
        // by 领取了自己的支红包.
        return String.format("%s领取了%s的支红包", openPerson, sendPerson);
    }

    public String getSendAccount() {
        return sendAccount;
    }

    /**
     * Private: only the obtain factories set the sender, opener, id and done flag, while money,
     * count and status have public setters.
     */
    private void setSendAccount(String sendAccount) {
        this.sendAccount = sendAccount;
    }

    public String getOpenAccount() {
        return openAccount;
    }

    private void setOpenAccount(String openAccount) {
        this.openAccount = openAccount;
    }

    public String getRedPacketId() {
        return redPacketId;
    }

    private void setRedPacketId(String redPacketId) {
        this.redPacketId = redPacketId;
    }

    public boolean isRpGetDone() {
        return isGetDone;
    }

    private void setIsGetDone(boolean isGetDone) {
        this.isGetDone = isGetDone;
    }

    public String getRedPacketMoney() {
        return redPacketMoney;
    }

    public void setRedPacketMoney(String redPacketMoney) {
        this.redPacketMoney = redPacketMoney;
    }

    public int getRedPacketCount() {
        return redPacketCount;
    }

    public void setRedPacketCount(int redPacketCount) {
        this.redPacketCount = redPacketCount;
    }

    public int getRedPacketStatus() {
        return redPacketStatus;
    }

    public void setRedPacketStatus(int redPacketStatus) {
        this.redPacketStatus = redPacketStatus;
    }

    @Override
    protected void parseData(JSONObject data) {
        sendAccount = data.getString(KEY_SEND);
        openAccount = data.getString(KEY_OPEN);
        redPacketId = data.getString(KEY_RP_ID);
        // A missing isGetDone, count or status key (payloads of older senders) reads as false or
        // 0, and 0 reads as the normal status; the keys are always written by packData.
        isGetDone = data.getBooleanValue(KEY_DONE);
        redPacketMoney = data.getString(KEY_RED_PACKET_MONEY);
        redPacketCount = data.getIntValue(KEY_RED_PACKET_COUNT);
        redPacketStatus = data.getIntValue(KEY_RED_PACKET_STATUS);
    }

    @Override
    protected JSONObject packData() {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put(KEY_SEND, sendAccount);
        jsonObj.put(KEY_OPEN, openAccount);
        jsonObj.put(KEY_RP_ID, redPacketId);
        jsonObj.put(KEY_DONE, isGetDone);
        jsonObj.put(KEY_RED_PACKET_MONEY, redPacketMoney);
        jsonObj.put(KEY_RED_PACKET_COUNT, redPacketCount);
        jsonObj.put(KEY_RED_PACKET_STATUS, redPacketStatus);
        return jsonObj;
    }

    /**
     * Short form: money stays null, and count and status stay 0. Status 0 matches
     * NS_ENUM.RedPacketStatusNormal, so packData reports the packet as being in the normal state.
     */
    public static AliRedPacketOpenedAttachment obtain(String sendAccount, String openAccount, String packetId, boolean isGetDone) {
        AliRedPacketOpenedAttachment model = new AliRedPacketOpenedAttachment();
        model.setRedPacketId(packetId);
        model.setSendAccount(sendAccount);
        model.setOpenAccount(openAccount);
        model.setIsGetDone(isGetDone);
        return model;
    }


    /**
     * Full form, which sets all seven fields that packData writes.
     */
    public static AliRedPacketOpenedAttachment obtain(String sendAccount, String openAccount, String packetId,
                                                      boolean isGetDone, String redPacketMoney, int redPacketCount, int redPacketStatus) {
        AliRedPacketOpenedAttachment model = new AliRedPacketOpenedAttachment();
        model.setRedPacketId(packetId);
        model.setSendAccount(sendAccount);
        model.setOpenAccount(openAccount);
        model.setIsGetDone(isGetDone);
        model.setRedPacketMoney(redPacketMoney);
        model.setRedPacketCount(redPacketCount);
        model.setRedPacketStatus(redPacketStatus);
        return model;
    }

}
