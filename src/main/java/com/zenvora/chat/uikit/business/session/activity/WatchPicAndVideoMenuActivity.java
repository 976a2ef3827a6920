/*
 * Shows a plain text view: the sender account of the passed message on the first line, and below
 * it the attachment's local path when the attachment is a FileAttachment, or the message content
 * otherwise. With no message, the view stays empty.
 */
package com.zenvora.chat.uikit.business.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 图片/视频的更多菜单：显示所看消息的发送者和文件。
 */
public class WatchPicAndVideoMenuActivity extends Activity {

    private static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * The message is passed whole as a serializable extra and read back in onCreate.
     */
    public static void startActivity(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchPicAndVideoMenuActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        TextView textView = new TextView(this);
        if (message != null) {
            textView.setText(message.getFromAccount() + "\n" + (message.getAttachment() instanceof FileAttachment
                    ? ((FileAttachment) message.getAttachment()).getPath() : message.getContent()));
        }
        setContentView(textView);
    }
}
