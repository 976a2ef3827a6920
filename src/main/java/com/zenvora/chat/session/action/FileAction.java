/*
 * Input-panel action that posts a team notice. It opens TeamNotificationActivity and, on return,
 * sends the entered text to the team as a text message through sendMessageAll, with an @所有人 line
 * above it.
 */
package com.zenvora.chat.session.action;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.session.activity.TeamNotificationActivity;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;

/**
 * 发送群通知
 */
public class FileAction extends BaseAction {

    public FileAction() {
        super(R.drawable.message_plus_file_selector, R.string.team_notification);
    }

    @Override
    public void onClick() {
        TeamNotificationActivity.startActivityForResult(getActivity(), makeRequestCode(9));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checks for data rather than resultCode, against the raw code 9; content hello is sent as
        // "@所有人", a newline, then hello.
        if (requestCode == 9 && data != null) {
            String content = data.getStringExtra(TeamNotificationActivity.EXTRA_CONTENT);
            String allcontent = "@所有人"+"\n"+content;
            IMMessage message = MessageBuilder.createTextMessage(getAccount(), SessionTypeEnum.Team,allcontent);
            sendMessageAll(message);
        }
    }

}
