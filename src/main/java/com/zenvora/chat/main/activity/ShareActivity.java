/*
 * Receives shared content in its launch extras and lets the user pick one friend or one team with
 * the UI kit's contact picker. It then builds a message from the extras, sends it, opens that chat
 * and finishes. The request code carries the friend-or-team choice from onClick to
 * onActivityResult, and the extras are read only at that point, from getIntent(). share_type
 * selects text, image (bytes written to a cache file first), or an app or link card built from one
 * shared set of keys; any other type sends nothing and keeps the screen open.
 */
package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.session.SessionHelper;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.session.extension.ShareLinkAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 分享界面：收到的分享内容（来自其他应用或收藏的转发）发给选中的一个朋友或群，然后打开那个聊天。
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * The picker's request code is the only record of whether a friend or a team is being chosen.
     */
    private static final int REQUEST_FRIEND = 1;
    private static final int REQUEST_TEAM = 2;

    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        findViewById(R.id.share_to_friend).setOnClickListener(this);
        findViewById(R.id.share_to_team).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.multi = false;
        // The friend picker keeps the option's default type; only the team button switches it to
        // teams.
        if (v.getId() == R.id.share_to_team) {
            option.type = ContactSelectActivity.ContactSelectType.TEAM;
        }
        // Any view other than the team button, including the friend button, asks for a friend with
        // REQUEST_FRIEND.
        NimUIKit.startContactSelector(this, option, v.getId() == R.id.share_to_team ? REQUEST_TEAM : REQUEST_FRIEND);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, missing data and empty lists all end here without sending anything.
        ArrayList<String> selected = resultCode == RESULT_OK && data != null
                ? data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA) : null;
        if (selected == null || selected.isEmpty()) {
            return;
        }
        String id = selected.get(0);
        // Any request code other than REQUEST_TEAM is treated as a friend, giving a P2P session.
        boolean team = requestCode == REQUEST_TEAM;
        IMMessage message = message(id, team ? SessionTypeEnum.Team : SessionTypeEnum.P2P, getIntent().getExtras());
        // An unknown or missing share_type gives null: nothing is sent and the screen stays open
        // for another choice.
        if (message == null) {
            return;
        }
        // Sent through the SDK directly, with the resend flag false, before the chat screen is
        // opened.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        if (team) {
            SessionHelper.startTeamSession(this, id, null);
        } else {
            SessionHelper.startP2PSession(this, id, null);
        }
        // Finishing after opening the chat means going back from the chat does not return to this
        // screen.
        finish();
    }

    /** 按 share_type 生成一条消息：文本、图片、应用（t_game）或链接（t_link）。 */
    private IMMessage message(String id, SessionTypeEnum type, Bundle extras) {
        // Text and image types return before the app keys are read; t_game and t_link read the
        // same keys and differ only in the attachment class they fill.
        String shareType = extras.getString("share_type");
        if ("t_text".equals(shareType)) {
            return MessageBuilder.createTextMessage(id, type, extras.getString("text_content"));
        } else if ("t_image".equals(shareType)) {
            return MessageBuilder.createImageMessage(id, type, save(extras.getByteArray("image_image_data")));
        }
        // 来自其他应用时带 appId（及其扩展参数），应用消息点开时据此打开那个应用
        String extention = extras.getString("appId");
        // Example: appId A with extention B gives A&B, and appId A alone gives A; without appId
        // the value stays null even when extention is present.
        if (extention != null && extras.getString("extention") != null) {
            extention += "&" + extras.getString("extention");
        }
        if ("t_game".equals(shareType)) {
            ShareAppAttachment app = new ShareAppAttachment();
            app.setTitle(extras.getString("cj_object_title"));
            app.setContent(extras.getString("cj_object_desc"));
            app.setWeburl(extras.getString("game_download_url"));
            app.setImageData(extras.getString("icon_a"));
            app.setAppicon(extras.getString("icon_b"));
            app.setAppname(extras.getString("app_name"));
            app.setExtention(extention);
            return MessageBuilder.createCustomMessage(id, type, app);
        } else if ("t_link".equals(shareType)) {
            ShareLinkAttachment link = new ShareLinkAttachment();
            link.setTitle(extras.getString("cj_object_title"));
            link.setContent(extras.getString("cj_object_desc"));
            link.setWeburl(extras.getString("game_download_url"));
            link.setImageData(extras.getString("icon_a"));
            link.setAppicon(extras.getString("icon_b"));
            link.setAppname(extras.getString("app_name"));
            link.setExtention(extention);
            return MessageBuilder.createCustomMessage(id, type, link);
        }
        // Reached for any share_type other than the four handled above, including a missing one.
        return null;
    }

    /** 图片数据存成缓存里的文件，图片消息发送这个文件。 */
    private File save(byte[] data) {
        if (data == null) {
            return null;
        }
        // The millisecond timestamp in the name keeps files from successive shares apart in the
        // cache directory.
        File file = new File(getCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            // A failed write returns null, the same result as missing image data.
            return null;
        }
        return file;
    }
}
