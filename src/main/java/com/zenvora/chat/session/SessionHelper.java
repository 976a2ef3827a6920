/*
 * Sets up the UI kit's chat screens and opens them. init must run before any session opens. It
 * registers which view holder draws each custom attachment class, then installs one shared
 * customization for P2P chats and one for team chats; each customization's action list decides the
 * extra buttons on the input panel. Team chats get the P2P actions plus a file action, and each
 * customization also passes the member picker result of request code 32 to its ShakeAction.
 * startP2PSession and startTeamSession pass through to NimUIKit, which uses the installed
 * customizations.
 */
package com.zenvora.chat.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.session.action.AliRedPacketAction;
import com.zenvora.chat.session.action.CardAction;
import com.zenvora.chat.session.action.CollectAction;
import com.zenvora.chat.session.action.FileAction;
import com.zenvora.chat.session.action.ShakeAction;
import com.zenvora.chat.session.action.TipAction;
import com.zenvora.chat.session.extension.AliRedPacketAttachment;
import com.zenvora.chat.session.extension.AliRedPacketOpenedAttachment;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.session.extension.DefaultCustomAttachment;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.session.extension.ShareLinkAttachment;
import com.zenvora.chat.session.viewholder.MsgViewHolderAliRedPacket;
import com.zenvora.chat.session.viewholder.MsgViewHolderCard;
import com.zenvora.chat.session.viewholder.MsgViewHolderDefCustom;
import com.zenvora.chat.session.viewholder.MsgViewHolderOpenAliRedPacket;
import com.zenvora.chat.session.viewholder.MsgViewHolderShake;
import com.zenvora.chat.session.viewholder.MsgViewHolderShareApp;
import com.zenvora.chat.session.viewholder.MsgViewHolderShareLink;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.session.SessionCustomization;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;

/**
 * The app's sessions: the actions of their input panel, the view holders of the custom messages,
 * and opening a P2P or team session.
 */
public class SessionHelper {

    /**
     * Holders are registered first, then the customizations are stored; a session opened before
     * this runs would be started with a null customization.
     */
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

    /**
     * ShakeAction opens its member picker with the raw request code 32, which no action claims;
     * the session hands that result to the session's ShakeAction.
     */
    private static SessionCustomization newCustomization() {
        // An anonymous subclass, so the result hook can read this instance's own actions list.
        return new SessionCustomization() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                // Other request codes, cancelled picks and null data are ignored here.
                if (requestCode == 32 && resultCode == Activity.RESULT_OK && data != null) {
                    // Every ShakeAction in the list gets the result; each customization built in
                    // this class holds exactly one.
                    for (BaseAction action : actions) {
                        if (action instanceof ShakeAction) {
                            ((ShakeAction) action).onSelectedAccountsResult(data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA));
                        }
                    }
                }
            }
        };
    }

    private static SessionCustomization getP2pCustomization() {
        // A new object on each call, so the P2P and team action lists never share an instance.
        SessionCustomization customization = newCustomization();
        customization.actions.add(new TipAction());
        customization.actions.add(new CardAction());
        customization.actions.add(new CollectAction());
        customization.actions.add(new ShakeAction());
        customization.actions.add(new AliRedPacketAction());
        return customization;
    }

    private static SessionCustomization getTeamCustomization() {
        // Builds a fresh P2P customization and appends FileAction to it, so team panels show the
        // five P2P actions followed by a file action; the P2P instance installed by init is
        // untouched.
        SessionCustomization customization = getP2pCustomization();
        customization.actions.add(new FileAction());
        return customization;
    }

    /**
     * Seven attachment classes are mapped here, each to the view holder that draws messages
     * carrying it.
     */
    private static void registerViewHolders() {
        NimUIKit.registerMsgItemViewHolder(DefaultCustomAttachment.class, MsgViewHolderDefCustom.class);
        NimUIKit.registerMsgItemViewHolder(ShakeAttachment.class, MsgViewHolderShake.class);
        NimUIKit.registerMsgItemViewHolder(CardAttachment.class, MsgViewHolderCard.class);
        NimUIKit.registerMsgItemViewHolder(ShareAppAttachment.class, MsgViewHolderShareApp.class);
        NimUIKit.registerMsgItemViewHolder(ShareLinkAttachment.class, MsgViewHolderShareLink.class);
        NimUIKit.registerMsgItemViewHolder(AliRedPacketAttachment.class, MsgViewHolderAliRedPacket.class);
        NimUIKit.registerMsgItemViewHolder(AliRedPacketOpenedAttachment.class, MsgViewHolderOpenAliRedPacket.class);
    }
}
