package com.zenvora.chat.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.session.action.CardAction;
import com.zenvora.chat.session.action.TipAction;
import com.zenvora.chat.session.extension.DefaultCustomAttachment;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.session.viewholder.MsgViewHolderDefCustom;
import com.zenvora.chat.session.viewholder.MsgViewHolderShake;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.session.SessionCustomization;

/**
 * The app's sessions: the actions of their input panel, the view holders of the custom messages,
 * and opening a P2P or team session.
 */
public class SessionHelper {

    public static void init() {
        registerViewHolders();
        NimUIKit.setCommonP2PSessionCustomization(getP2pCustomization());
        NimUIKit.setCommonTeamSessionCustomization(getTeamCustomization());
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        NimUIKit.startP2PSession(context, account, anchor);
    }

    public static void startTeamSession(Context context, String tid, IMMessage anchor) {
        NimUIKit.startTeamSession(context, tid, anchor);
    }

    private static SessionCustomization getP2pCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions.add(new TipAction());
        customization.actions.add(new CardAction());
        return customization;
    }

    private static SessionCustomization getTeamCustomization() {
        SessionCustomization customization = new SessionCustomization();
        customization.actions.add(new TipAction());
        customization.actions.add(new CardAction());
        return customization;
    }

    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(DefaultCustomAttachment.class, MsgViewHolderDefCustom.class);
        NimUIKit.registerMsgItemViewHolder(ShakeAttachment.class, MsgViewHolderShake.class);
    }
}
