/*
 * Lets the user pick one contact and sends that user's name, account and avatar as a card custom
 * message in the current session. onClick opens the contact picker with the code from
 * makeRequestCode(TIP). onActivityResult sends the card only when requestCode equals TIP and the
 * result is OK.
 */
package com.zenvora.chat.session.action;

import android.app.Activity;
import android.content.Intent;

import com.velnetor.tools.utils.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.R;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;
import com.zenvora.chat.uikit.business.team.helper.TeamHelper;

import java.util.ArrayList;
import java.util.List;

public class TipAction extends BaseAction {
    /**
     * 小贴士：点击显示用户的名片
     */
    private static final int TIP = 6;

    public TipAction() {
        super(R.drawable.message_plus_tip_selector, R.string.input_panel_tip);
    }

    @Override
    public void onClick() {
        // Uses the default picker options with no team id, limited to a single choice.
        ContactSelectActivity.Option option = TeamHelper.getContactSelectOption(null);
        option.multi = false;
        NimUIKit.startContactSelector(getActivity(), option, makeRequestCode(TIP));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TIP && resultCode == Activity.RESULT_OK) {
            ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
            LogUtil.i(selected);
            // Profiles come from the SDK user service. Only the first entry is used, and a null or
            // empty list sends nothing.
            List<NimUserInfo> nimUserInfoList = NIMClient.getService(UserService.class).getUserInfoList(selected);
            if (nimUserInfoList != null && !nimUserInfoList.isEmpty()) {
                CardAttachment attachment = new CardAttachment();
                attachment.setNick(nimUserInfoList.get(0).getName());
                attachment.setAccid(nimUserInfoList.get(0).getAccount());
                attachment.setImageUrl(nimUserInfoList.get(0).getAvatar());
                // The nick doubles as the message text.
                IMMessage message = MessageBuilder.createCustomMessage(getAccount(),
                        getSessionType(), attachment.getNick(), attachment);
                sendMessage(message);
            }
        }
    }
}
