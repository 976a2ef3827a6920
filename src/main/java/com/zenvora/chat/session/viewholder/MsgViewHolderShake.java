/*
 * Shows a "抖一抖" nudge as one line of text with a stamp icon, whose image and text colour depend on
 * the message direction. In team sessions the text names either everyone or a listed subset of
 * members, using each member's alias when set and their user name otherwise. In other sessions
 * only the message follows the label.
 */
package com.zenvora.chat.session.viewholder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvora.chat.R;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderShake extends MsgViewHolderBase {

    private TextView textView;

    public MsgViewHolderShake(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_shake;
    }

    @Override
    protected void inflateContentView() {
        textView = view.findViewById(R.id.rts_text);
    }

    @Override
    protected void bindContentView() {
        ShakeAttachment attachment = (ShakeAttachment)message.getAttachment();
        // Outgoing rows get the right-hand stamp and white text, and incoming rows the left-hand
        // stamp and dark text. Direction comes from the override at the end of this class.
        if (!isReceivedMessage()) {
            Drawable drawableLeft=context.getResources().getDrawable(R.drawable.icon_chat_stamp_right);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            Drawable drawableLeft=context.getResources().getDrawable(R.drawable.icon_chat_stamp_left);
            textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
            textView.setTextColor(context.getResources().getColor(R.color.color_black_333333));
        }
        String msg ;
        // Null or empty content falls back to the default "快来聊天" prompt.
        if (TextUtils.isEmpty(attachment.getContent()))
        {
            msg = "快来聊天";
        }
        else {
            msg = attachment.getContent();
        }
        if (message.getSessionType() == SessionTypeEnum.Team)
        {
            // Members are named only when notifyAll is not 1 and the list has entries. A null or
            // empty list falls through to "所有人" even when notifyAll is not 1.
            if (attachment.getNotifyAll() != 1 && attachment.getMemberList() != null && attachment.getMemberList().length != 0)
            {
                String[] accounts = attachment.getMemberList();
                String accountStr = "";
                // Members with no user info are skipped, and a comma is added only once some text
                // exists, so there is never a leading comma. For [a, b, c] where b is unknown, a
                // has alias Ann and c is named Cy, the result is "Ann,Cy". If every member is
                // unknown the name part stays empty.
                for (int i = 0 ;i < accounts.length ; i ++)
                {
                    UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(accounts[i]);
                    if (userInfo == null)
                        continue;
                    if (accountStr.length() != 0)
                    {
                        accountStr += ",";
                    }
                    String alias = NimUIKit.getContactProvider().getAlias(accounts[i]);
                    if (!TextUtils.isEmpty(alias))
                    {
                        accountStr += alias;
                    }
                    else
                    {
                        accountStr += userInfo.getName();
                    }
                }
                textView.setText(" 抖一抖 " + accountStr + " " + msg);
            }
            else
            {
                textView.setText(" 抖一抖 " + "所有人" + " " + msg);
            }
        }
        else
        {
            textView.setText(" 抖一抖 " + msg);
        }
    }

    /**
     * Received means the message's direction is In.
     */
    @Override
    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }
}
