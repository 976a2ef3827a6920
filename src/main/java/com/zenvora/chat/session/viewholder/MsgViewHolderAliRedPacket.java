/*
 * Renders a red-packet message and opens it on tap. bindContentView shows the sender or receiver
 * layout according to the message direction and fills the title and content from the attachment.
 * It then picks the background and label from the packet's status. That status comes from the
 * message's local extension, keyed by packet id, or from the ali_rp_status_sp preference store
 * when the message has no local extension. onItemClick opens the packet dialog and passes it the
 * callback Handler, which refreshes this item when it gets a message whose what is not 0.
 */
package com.zenvora.chat.session.viewholder;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.zenvora.chat.R;
import com.zenvora.chat.redpacket.NIMOpenAliRpCallback;
import com.zenvora.chat.redpacket.NIMRedPacketClient;
import com.zenvora.chat.session.extension.AliRedPacketAttachment;
import com.zenvora.chat.session.extension.NS_ENUM;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.chatroom.adapter.ChatRoomMsgAdapter;
import com.zenvora.chat.uikit.business.session.module.ModuleProxy;
import com.zenvora.chat.uikit.business.session.module.list.MsgAdapter;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.zenvora.chat.uikit.common.util.SPUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 红包消息
 */
public class MsgViewHolderAliRedPacket extends MsgViewHolderBase {

    /**
     * Views for the sent and received layouts; bindContentView makes exactly one of the two
     * visible for each message.
     */
    private TextView sendContentText;
    private TextView sendTitleText;
    private RelativeLayout sendView;
    private TextView revContentText;
    private TextView revTitleText;
    private TextView revTargetText;
    private TextView sendTargetText;
    private RelativeLayout revView;

    public MsgViewHolderAliRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.red_packet_item;
    }

    @Override
    protected void inflateContentView() {
        sendContentText = (TextView) findViewById(R.id.tv_bri_mess_send);
        sendTitleText = (TextView) findViewById(R.id.tv_bri_name_send);
        sendView = (RelativeLayout) findViewById(R.id.bri_send);
        revContentText = (TextView) findViewById(R.id.tv_bri_mess_rev);
        revTitleText = (TextView) findViewById(R.id.tv_bri_name_rev);
        revView = (RelativeLayout) findViewById(R.id.bri_rev);
        revTargetText = (TextView) findViewById(R.id.tv_bri_target_rev);
        sendTargetText = (TextView) findViewById(R.id.tv_bri_target_send);
    }

    @Override
    protected void bindContentView() {
        // Precondition: the attachment must be an AliRedPacketAttachment, or the cast throws.
        AliRedPacketAttachment attachment = (AliRedPacketAttachment) message.getAttachment();
        if (!isReceivedMessage()) {
            sendView.setVisibility(View.VISIBLE);
            revView.setVisibility(View.GONE);
            sendContentText.setText(attachment.getRpContent());
            sendTitleText.setText(attachment.getRpTitle());
            // The backgrounds set here are always replaced further down by a status-specific one,
            // so they mainly fix which view is shown.
            sendView.setBackgroundResource(R.drawable.ali_red_packet_send_bg);
        } else {
            sendView.setVisibility(View.GONE);
            revView.setVisibility(View.VISIBLE);
            revContentText.setText(attachment.getRpContent());
            revTitleText.setText(attachment.getRpTitle());
            revView.setBackgroundResource(R.drawable.ali_red_packet_rev_bg);
        }

        // The local extension maps packet ids to status codes. Only the entry whose key equals
        // this packet's id counts, and a blank id never matches.
        Map<String, Object> extension = message.getLocalExtension();
        if (extension != null) {
            Iterator<Map.Entry<String, Object>> i = extension.entrySet().iterator();
            boolean isHaveExten = false;
            while (i.hasNext()) {
                Map.Entry<String, Object> entry = i.next();
                if (!TextUtils.isEmpty(attachment.getRpId()) && attachment.getRpId().equals(entry.getKey())) {
                    isHaveExten = true;
                    // Values stored under the packet id must be Integer: any other type throws on
                    // the cast, and null throws on unboxing.
                    if ((Integer) entry.getValue() == NS_ENUM.RedPacketStatusNormal) {
                        if (!isReceivedMessage()) {
                            sendView.setBackgroundResource(R.drawable.ali_red_packet_send_normal);
                            sendTargetText.setText(R.string.check_rp);
                        } else {
                            revView.setBackgroundResource(R.drawable.ali_red_packet_rev_normal);
                            revTargetText.setText(R.string.open_rp);
                        }
                    } else if ((Integer) entry.getValue() == NS_ENUM.RedPacketStatusDue) {
                        if (!isReceivedMessage()) {
                            sendView.setBackgroundResource(R.drawable.ali_red_packet_send_press);
                            sendTargetText.setText("红包已过期");
                        } else {
                            revView.setBackgroundResource(R.drawable.ali_red_packet_rev_press);
                            revTargetText.setText("红包已过期");
                        }
                    } else {
                        if (!isReceivedMessage()) {
                            sendView.setBackgroundResource(R.drawable.ali_red_packet_send_press);
                        } else {
                            revView.setBackgroundResource(R.drawable.ali_red_packet_rev_press);
                        }
                        revTargetText.setText("已被领取");
                        sendTargetText.setText("已被领取");
                    }
                }
            }
            // The extension exists but has no entry for this packet, so fall back to the unopened
            // look: check_rp for the sender, open_rp for the receiver.
            if (!isHaveExten) {
                if (!isReceivedMessage()) {
                    sendView.setBackgroundResource(R.drawable.ali_red_packet_send_normal);
                    sendTargetText.setText(R.string.check_rp);
                } else {
                    revView.setBackgroundResource(R.drawable.ali_red_packet_rev_normal);
                    revTargetText.setText(R.string.open_rp);
                }
            }

        } else {
            // This store is used only when the message carries no local extension; an id with no
            // stored status reads as 0.
            int statusRp = SPUtils.getInstance(context, "ali_rp_status_sp").getInt(attachment.getRpId(), 0);
            if (statusRp == NS_ENUM.RedPacketStatusNormal) {
                if (!isReceivedMessage()) {
                    sendView.setBackgroundResource(R.drawable.ali_red_packet_send_normal);
                    sendTargetText.setText(R.string.check_rp);
                } else {
                    revView.setBackgroundResource(R.drawable.ali_red_packet_rev_normal);
                    revTargetText.setText(R.string.open_rp);
                }
            } else if (statusRp == NS_ENUM.RedPacketStatusDue) {
                if (!isReceivedMessage()) {
                    sendView.setBackgroundResource(R.drawable.ali_red_packet_send_press);
                    sendTargetText.setText("红包已过期");
                } else {
                    revView.setBackgroundResource(R.drawable.ali_red_packet_rev_press);
                    revTargetText.setText("红包已过期");
                }
            } else {
                if (!isReceivedMessage()) {
                    sendView.setBackgroundResource(R.drawable.ali_red_packet_send_press);
                } else {
                    revView.setBackgroundResource(R.drawable.ali_red_packet_rev_press);
                }
                revTargetText.setText("已被领取");
                sendTargetText.setText("已被领取");
            }
        }
    }

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that built this
     * holder. It is passed to the dialog in onItemClick so a result can redraw this row.
     */
    Handler callback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A what of 0 is ignored; any other value redraws this row with its current
                // status.
                case 0:
                    break;
                default:
                    refreshCurrentItem();
                    break;
            }
        }
    };

    /**
     * Public override so the Handler above can trigger the base refresh.
     */
    @Override
    public void refreshCurrentItem() {
        super.refreshCurrentItem();
    }

    /**
     * Transparent bubble backgrounds let the drawables set on sendView and revView in
     * bindContentView show through.
     */
    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected void onItemClick() {
        AliRedPacketAttachment attachment = (AliRedPacketAttachment) message.getAttachment();
        // The module proxy comes from whichever adapter hosts the row; for any other adapter type
        // it stays null and is passed on as null.
        BaseMultiItemFetchLoadAdapter adapter = (BaseMultiItemFetchLoadAdapter) getAdapter();
        ModuleProxy moduleProxy = null;
        if (adapter instanceof MsgAdapter) {
            moduleProxy = ((MsgAdapter) adapter).getContainer().proxy;
        } else if (adapter instanceof ChatRoomMsgAdapter) {
            moduleProxy = ((ChatRoomMsgAdapter) adapter).getContainer().proxy;
        }
        // In team sessions the tap is refused with a toast when the team is unknown locally or the
        // user is not a member.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            Team team = NimUIKit.getTeamProvider().getTeamById(message.getSessionId());
            if (team == null || !team.isMyTeam()) {
                Toast.makeText(context, R.string.team_invalid_tip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        NIMOpenAliRpCallback callback = new NIMOpenAliRpCallback(
                message.getFromAccount(),
                message.getSessionId(),
                message.getSessionType(), moduleProxy
        );
        // The context must be an Activity for this cast. this.callback is the Handler field, not
        // the local callback built just above.
        NIMRedPacketClient
                .startOpenAliRpDialog((Activity) context, message, message.getSessionType(), attachment.getRpId(), moduleProxy, callback,
                        this.callback);
    }
}
