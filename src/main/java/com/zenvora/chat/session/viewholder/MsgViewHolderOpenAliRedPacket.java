/*
 * Renders a centred notice with no bubble or avatar, saying that a red packet was opened, and
 * shows it only to the account the attachment belongs to. Each bind stores the attachment and the
 * current user's info in fields. It then picks one of several texts by comparing the user's
 * account with the opener and sender accounts. setSpannableText turns one "支红包" in that text into
 * a link. The inner clickable span reads the attachment field when tapped, so it opens the details
 * of the packet bound most recently.
 */
package com.zenvora.chat.session.viewholder;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliRpDetailActivity;
import com.zenvora.chat.session.extension.AliRedPacketOpenedAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderOpenAliRedPacket extends MsgViewHolderBase {
    private LinearLayout linearLayout;
    private NimUserInfo userInfo;
    /**
     * Reassigned on every bind and read by RpDetailClickableSpan when the link is tapped.
     */
    private AliRedPacketOpenedAttachment attachment;

    private TextView packetMessageText ;
    public MsgViewHolderOpenAliRedPacket(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.ali_red_packet_open_item;
    }

    @Override
    protected void inflateContentView() {
        linearLayout = (LinearLayout) findViewById(R.id.packet_ll);
        packetMessageText = (TextView) findViewById(R.id.packet_message);
    }

    @Override
    protected void bindContentView() {
        attachment = (AliRedPacketOpenedAttachment) message.getAttachment();
        // The current user is resolved at each bind; every account comparison below uses it.
        userInfo = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());

        // The row is hidden with GONE when the attachment or user is missing, when either account
        // is null or empty, or when the packet does not belong to the current user.
        if (attachment != null && userInfo != null && validAttachment(attachment) && belongToMe(attachment)) {
            linearLayout.setVisibility(View.VISIBLE);
            // The opener check comes first, so when the current user both sent and opened the
            // packet, openedRp(true) runs rather than othersOpenedRp.
            if (userInfo.getAccount().equals(attachment.getOpenAccount())) {
                openedRp(userInfo.getAccount().equals(attachment.getSendAccount()));
            } else if (userInfo.getAccount().equals(attachment.getSendAccount())) {
                othersOpenedRp();
            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    /**
     * myself is true when the current user is also the sender, and only that case checks
     * isRpGetDone. Otherwise the sender's nickname is resolved for this message's session.
     */
    private void openedRp(boolean myself) {
        if (myself) { //自己领取自己的红包
            if (attachment.isRpGetDone()) { //手慢了，抢完了
                String content =  "你领取了自己的支红包，你的支红包已被领完";
                // Offsets count back from the end of the fixed text. Its length is 20, so start 13
                // and end 16 cover the second "支红包", not the first.
                int start = content.length() - 7;
                int end = content.length()-4;
                setSpannableText(content, start, end);
            } else {
                String content = "你领取了自己的支红包";
                // The link is the trailing "支红包", located by that word's length of 3, so the text
                // before it does not affect the offsets.
                int start = content.length() - "支红包".length();
                setSpannableText(content, start, content.length());
            }
        } else {
            String openName = attachment.getSendNickName(message.getSessionType(), message.getSessionId());

            String content = "你领取了" + openName + "的支红包";
            // With a sender nickname of length n the text is n+8 long, so the link runs from n+5
            // to n+8.
            int start = content.length() - "支红包".length();
            setSpannableText(content, start, content.length());
        }
    }

    /**
     * Runs when the current user sent the packet and someone else opened it. The opener's nickname
     * is resolved for this message's session.
     */
    private void othersOpenedRp() {
        if (attachment.isRpGetDone()) {
            String openName = attachment.getOpenNickName(message.getSessionType(), message.getSessionId());

            String content = openName + "领取了你的支红包，你的支红包已被领完";
            // The fixed part after the nickname has 18 characters. With a nickname of length n,
            // start is n+5 and end is n+8, which covers the first "支红包" and leaves the last 10
            // characters plain.
            int start = content.length() - "支红包".length() - 10;
            int end = content.length()-10;
            setSpannableText(content, start, end);
        } else {
            String openName = attachment.getOpenNickName(message.getSessionType(), message.getSessionId());

            String content = openName + "领取了你的支红包";
            int start = content.length() - "支红包".length();
            setSpannableText(content, start, content.length());
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a missing account fails the check just as ""
     * does.
     */
    private boolean validAttachment(AliRedPacketOpenedAttachment attachment) {
        return !TextUtils.isEmpty(attachment.getOpenAccount()) && !TextUtils.isEmpty(attachment.getSendAccount());
    }

    private boolean belongToMe(AliRedPacketOpenedAttachment attachment) {
        return attachment.belongTo(userInfo.getAccount());
    }

    /**
     * A new span is attached on every bind. The LinkMovementMethod routes touches on the text to
     * the ClickableSpan; without it the link would be drawn but would not respond.
     */
    private void setSpannableText(String content, int start, int end) {
        SpannableString tSS = new SpannableString(content);
        //设置可点击的部分
        RpDetailClickableSpan clickableSpan = new RpDetailClickableSpan();
        tSS.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        packetMessageText.setMovementMethod(LinkMovementMethod.getInstance());
        packetMessageText.setText(tSS);
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected void onItemClick() {

    }

    /**
     * onClick needs context to be an Activity, because the cast throws otherwise. The link is
     * drawn in color_238fea with no underline, applied after super sets the default link state.
     */
    private class RpDetailClickableSpan extends ClickableSpan{//点击打开红包详情

        @Override
        public void onClick(View widget) {
            AliRpDetailActivity.enterAliRpDetailPage((Activity)context,attachment.getRedPacketId());
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.color_238fea));
            ds.setUnderlineText(false);
        }
    }
}
