/*
 * Input-panel action that sends an Alipay red packet into the chat. A click picks a request code
 * by session type and opens the send screen; sessions other than team or one-to-one do nothing.
 * When that screen returns RESULT_OK, the envelope in the result becomes a red-packet attachment.
 * It is then sent as a custom message whose local extension is keyed by the packet id.
 */
package com.zenvora.chat.session.action;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.velnetor.tools.utils.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.aliwalletlib.beans.AlipayEnvelopeBean;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.redpacket.NIMRedPacketClient;
import com.zenvora.chat.session.extension.AliRedPacketAttachment;
import com.zenvora.chat.session.extension.NS_ENUM;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送支付宝红包
 */

public class AliRedPacketAction extends BaseAction {

    /**
     * Base values handed to makeRequestCode for team and one-to-one sessions respectively.
     */
    private static final int CREATE_GROUP_RED_PACKET = 0x33;
    private static final int CREATE_SINGLE_RED_PACKET = 0x0a;

    public AliRedPacketAction() {
        super(R.drawable.message_ali_rp_selector, R.string.alipay_red_packet);
    }

    @Override
    public void onClick() {
        int requestCode;
        if (getContainer().sessionType == SessionTypeEnum.Team) {
            requestCode = makeRequestCode(CREATE_GROUP_RED_PACKET);
        } else if (getContainer().sessionType == SessionTypeEnum.P2P) {
            requestCode = makeRequestCode(CREATE_SINGLE_RED_PACKET);
        } else {
            return;
        }
        NIMRedPacketClient.startSendAliRpActivity(getActivity(),getContainer().sessionType,getAccount(),requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every OK result is sent, whatever the request code; a null envelope sends nothing.
        if (resultCode == Activity.RESULT_OK) {
            sendRpMessage(data);
        }
    }

    /**
     * 发送红包消息
     */
    private void sendRpMessage(Intent data) {

        AlipayEnvelopeBean envelope = AliRedPackageClient.getEnvelopeInfo(data);
        if (envelope != null) {
            AliRedPacketAttachment attachment = new AliRedPacketAttachment();
            attachment.setRpId(envelope.getEnvelopesID());
            // When the message equals this fixed greeting, the amount is shown instead; an amount
            // of 8.88 gives "¥ 8.88 元".
            if ("恭喜发财,大吉大利".equals(envelope.getEnvelopeMessage())) {
                attachment.setRpContent("¥ " + envelope.getEnvelopeAmount() + " 元");
            } else {
                attachment.setRpContent(envelope.getEnvelopeMessage());
            }
            attachment.setRpTitle(envelope.getEnvelopeName());
            attachment.setRedPacketStatus(NS_ENUM.RedPacketStatusNormal);
            attachment.setRedPacketMoney(envelope.getEnvelopeAmount());
            // Integer.parseInt throws NumberFormatException unless the envelope count is a plain
            // integer string.
            attachment.setRedPacketCount(Integer.parseInt(envelope.getEnvelopeNumber()));
            LogUtil.i(attachment.packData().toJSONString());
            String content = getActivity().getString(R.string.rp_push_content_ali);
            CustomMessageConfig config = new CustomMessageConfig();
            // Only history is set explicitly; the other config flags keep their defaults.
            config.enableHistory = true;
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), content, attachment, config);
            Map<String, Object> map = new HashMap<>();
            // The local extension maps the packet id to 0, and updateIMMessage stores it before
            // the message is sent.
            map.put(attachment.getRpId(), 0);
            message.setLocalExtension(map);
            NIMClient.getService(MsgService.class).updateIMMessage(message);
            LogUtil.i(new Gson().toJson(message));
            sendMessage(message);

        }
    }

}
