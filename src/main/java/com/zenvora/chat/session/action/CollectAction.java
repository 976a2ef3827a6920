/*
 * Input-panel action that sends an item the user picks from the collection screen into the current
 * session. onClick opens CollectionActivity2 for a result. onActivityResult reads share_type from
 * the returned extras and builds a text, image, link or app message to match. Any other type sends
 * nothing.
 */
package com.zenvora.chat.session.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.R;
import com.zenvora.chat.contact.activity.CollectionActivity2;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.session.extension.ShareLinkAttachment;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;

import java.io.File;

/**
 * 发送收藏消息
 */
public class CollectAction extends BaseAction {

    /**
     * onActivityResult compares requestCode with this raw value, not with the result of
     * makeRequestCode.
     */
    public static final int COLLECT = 7;

    public CollectAction() {
        super(R.drawable.message_plus_collect_selector, R.string.input_panel_collect);
    }

    @Override
    public void onClick() {
    	Intent intent = new Intent(getContainer().activity, CollectionActivity2.class);
        getContainer().activity.startActivityForResult(intent, makeRequestCode(CollectAction.COLLECT));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CollectAction.COLLECT) {
            	IMMessage message;
            	Bundle extras;
            	// extras is used without a null check, so an OK result must carry extras.
            	extras = data.getExtras();
            	String share_type = extras.getString("share_type");

            	if ("t_text".equals(share_type)) {
            		message = MessageBuilder.createTextMessage(getAccount(), getSessionType(), extras.getString("text_content"));
                    sendMessage(message);
            	} else if ("t_image".equals(share_type)) {
                    // Here image_image_data is a file path string; an empty or missing path sends
                    // nothing.
                    if(!TextUtils.isEmpty(extras.getString("image_image_data"))) {
                        message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), new File(extras.getString("image_image_data")));
                        sendMessage(message);
                    }
            	} else if ("t_link".equals(share_type)) {
            		ShareLinkAttachment shareLinkAttachment = new ShareLinkAttachment();
            		shareLinkAttachment.setTitle(extras.getString("title"));
                	shareLinkAttachment.setContent(extras.getString("content"));
                	shareLinkAttachment.setWeburl(extras.getString("linkUrl"));
                	shareLinkAttachment.setImageData(extras.getString("imageUrl"));
                    shareLinkAttachment.setAppicon(extras.getString("thumbUrl"));
                    shareLinkAttachment.setAppname(extras.getString("appName"));
                    shareLinkAttachment.setExtention(extras.getString("extention"));
                	message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), shareLinkAttachment);
                    sendMessage(message);
            	} else if ("t_game".equals(share_type)) {
            		ShareAppAttachment shareAppAttachment = new ShareAppAttachment();
            		shareAppAttachment.setTitle(extras.getString("title"));
                	shareAppAttachment.setContent(extras.getString("content"));
                	shareAppAttachment.setWeburl(extras.getString("linkUrl"));
                	shareAppAttachment.setImageData(extras.getString("imageUrl"));
                    shareAppAttachment.setAppicon(extras.getString("thumbUrl"));
                    shareAppAttachment.setAppname(extras.getString("appName"));
                    shareAppAttachment.setExtention(extras.getString("extention"));
                	message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), shareAppAttachment);
                    sendMessage(message);
            	}
            }
        }
    }

}
