/*
 * Shows a full-screen alert for an incoming shake message. incomingShake filters received messages
 * and calls startShake, which sets the static isFinish gate to false and launches this activity
 * with the message as an extra. onCreate opens the screen only while that gate is false; it then
 * vibrates, rings, shows the sender and the text, and schedules a 60-second auto-close on handler.
 * The user leaves by ignoring or by starting a chat with the sender or team, and both cancel the
 * timer. Back presses are swallowed, and onDestroy stops the ring in every case.
 */
package com.zenvora.chat.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.TipHelper;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.session.SessionHelper;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.SimpleCallback;
import com.zenvora.chat.uikit.common.ui.imageview.HeadImageView;
import com.zenvora.chat.uikit.common.util.media.AVChatSoundPlayer;

import java.util.Arrays;
import java.util.List;

public class ShakeChatActivity extends AppCompatActivity implements View.OnClickListener{
    private Handler handler = new Handler();
    private TextView tvNickname;
    private TextView tvMsg;
    private HeadImageView ivUserImage;
    private IMMessage message;
    private View lltIgnore;
    /**
     * Static gate shared by all instances. startShake sets it false, and only the 60-second
     * timeout and the ignore button set it back to true. While it is true, onCreate finishes at
     * once.
     */
    private static boolean isFinish = true;

    public static void startShake(Context context,IMMessage imMessage) {
        isFinish = false;
        Intent intent = new Intent();
        intent.setClass(context, ShakeChatActivity.class);
        // NEW_TASK lets a non-activity context start this screen. SINGLE_TOP stops a second shake
        // from stacking another copy while one is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message",imMessage);
        context.startActivity(intent);
    }

    /**
     * Opens this screen for an incoming shake aimed at me: one sent to me alone, to everyone in a
     * team, or to a member list holding me. Registered once at the app's start.
     */
    private static final Observer<List<IMMessage>> incomingShake = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            for (IMMessage m : messages) {
                // Only inbound messages with a ShakeAttachment count. A P2P shake always opens the
                // screen; a team shake opens it when notifyAll is 1 or the member list holds the
                // current account. Example: notifyAll 0 with members [a, b] is shown for account a
                // and skipped for account c.
                if (m.getDirect() == MsgDirectionEnum.In && m.getAttachment() instanceof ShakeAttachment) {
                    ShakeAttachment a = (ShakeAttachment) m.getAttachment();
                    if (m.getSessionType() == SessionTypeEnum.P2P || a.getNotifyAll() == 1
                            || (a.getMemberList() != null && Arrays.asList(a.getMemberList()).contains(NimUIKit.getAccount()))) {
                        startShake(DemoCache.getContext(), m);
                    }
                }
            }
        }
    };

    /**
     * true registers incomingShake with the NIM receive-message observer and false removes it;
     * both calls use the same static instance.
     */
    public static void observeIncoming(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingShake, register);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch that did not come through startShake, or one after the gate was reset, closes
        // immediately without vibrating or ringing.
        if(isFinish)
        {
            finish();
        }else
        {
            setContentView(R.layout.activity_shake_chat);
            BarUtils.setColorNoTranslucent(this, getResources().getColor(R.color.shake_color));
            TipHelper.Vibrate(this, new long[]{80,500,80,500,80,500,80,500}, false);
            AVChatSoundPlayer.instance(getApplicationContext()).play(AVChatSoundPlayer.RingerTypeEnum.RING);
            initView();
            // The message is read after initView so that initData can fill the views; if the extra
            // is missing, initData leaves the layout's default content.
            message = (IMMessage) getIntent().getSerializableExtra("message");
            initData();
            // Auto-close after 60000 ms: stop the ring, reset the gate and finish. The ignore
            // button, start chat and onDestroy remove this callback before nulling handler, so it
            // does not run after any of them.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AVChatSoundPlayer.instance(getApplicationContext()).stop();
                    isFinish = true;
                    finish();
                }
            }, 60000);
        }

    }

    private void initData() {
        if(message != null)
        {
            ivUserImage.loadBuddyAvatar(message.getFromAccount());
            // Cached user info updates the name at once. Otherwise it is fetched asynchronously
            // and the view updates whether or not the fetch succeeded, because setNickName
            // tolerates a null user.
            if(NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount()) != null)
            {
                updateUserInfoView();
            }else
            {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(message.getFromAccount(), new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        updateUserInfoView();
                    }
                });
            }
            MsgAttachment attachment = message.getAttachment();
            // The shake text replaces the layout's default only when it is non-empty.
            if(attachment != null && attachment instanceof ShakeAttachment)
            {
                ShakeAttachment shakeAttachment = (ShakeAttachment) attachment;
                if(shakeAttachment!= null && !TextUtils.isEmpty(shakeAttachment.getContent()))
                {
                    tvMsg.setText(shakeAttachment.getContent());
                }

            }

        }
    }

    private void updateUserInfoView() {
        // The contact alias wins. Without one the profile name is used, and if both are empty
        // tvNickname keeps its current text.
        NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
        String alias = NimUIKit.getContactProvider().getAlias(message.getFromAccount());
        if (!TextUtils.isEmpty(alias)) {
            tvNickname.setText(alias);
        } else {
            setNickName(userInfo);
        }
    }

    private void setNickName(NimUserInfo userInfo) {

        if(userInfo != null && !TextUtils.isEmpty(userInfo.getName()))
        {
            tvNickname.setText(userInfo.getName());
        }
    }

    private void initView() {
        lltIgnore = findViewById(R.id.llt_ignore);
        lltIgnore.setOnClickListener(this);
        findViewById(R.id.llt_start_chat).setOnClickListener(this);
        ivUserImage = findViewById(R.id.iv_user_image);
        tvNickname = findViewById(R.id.tv_nickname);
        tvMsg = findViewById(R.id.tv_msg);
    }

    @Override
    protected void onDestroy() {
        // The ring is stopped here as well, so leaving through start chat, which does not stop it
        // itself, also silences it.
        super.onDestroy();
        AVChatSoundPlayer.instance(getApplicationContext()).stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llt_ignore) {
            AVChatSoundPlayer.instance(getApplicationContext()).stop();
            isFinish = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            finish();

        } else if (id == R.id.llt_start_chat) {
            // A P2P shake opens a chat with the sender's account and a team shake opens the team
            // by session id; in both cases the message is passed along.
            if (message != null) {
                SessionTypeEnum sessionType = message.getSessionType();
                if (sessionType == SessionTypeEnum.P2P) {
                    SessionHelper.startP2PSession(this, message.getFromAccount(),message);
                } else {
                    SessionHelper.startTeamSession(this, message.getSessionId(),message);
                }
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            finish();
        }
    }
}
