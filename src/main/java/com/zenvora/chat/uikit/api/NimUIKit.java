/*
 * Static hub of the UI kit. It holds the application context, the signed-in account, three
 * provider singletons and the two session customizations, and it forwards session, view holder and
 * picker requests to the kit's activities and factory. init must be called before getContext is
 * used. The customizations must be set, as SessionHelper.init does, before sessions open, because
 * the session starters pass on whatever is stored, null included. login wraps the SDK sign-in so
 * the account is stored here before the caller's callback runs.
 */
package com.zenvora.chat.uikit.api;

import android.content.Context;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.api.model.session.SessionCustomization;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.activity.MessageActivity;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderFactory;
import com.zenvora.chat.uikit.impl.provider.DefaultContactProvider;
import com.zenvora.chat.uikit.impl.provider.DefaultTeamProvider;
import com.zenvora.chat.uikit.impl.provider.DefaultUserInfoProvider;

/**
 * The UI kit's entry: its context, the signed-in account, sign-in, the providers of users,
 * contacts and teams, the session screens with their actions and message view holders, and the
 * contact picker.
 */
public class NimUIKit {

    /**
     * Holds only the application context taken in init, so keeping it in a static field does not
     * hold on to an activity.
     */
    private static Context context;

    /**
     * Null until setAccount runs, which login does after a successful sign-in.
     */
    private static String account;

    /**
     * Each provider is created once when the class loads and is shared by all callers.
     */
    private static final DefaultUserInfoProvider userInfoProvider = new DefaultUserInfoProvider();

    private static final DefaultContactProvider contactProvider = new DefaultContactProvider();

    private static final DefaultTeamProvider teamProvider = new DefaultTeamProvider();

    /**
     * One customization for all P2P sessions and one for all team sessions; each is null until
     * set.
     */
    private static SessionCustomization p2pCustomization;

    private static SessionCustomization teamCustomization;

    public static void init(Context context) {
        NimUIKit.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    /**
     * Signs in; on success the account becomes the UI kit's before the caller hears of it.
     */
    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        // The SDK future is returned so the caller can abort the sign-in.
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo result) {
                // Stored before the caller's callback, so code run from that callback already sees
                // the new account.
                setAccount(result.getAccount());
                // callback must not be null; failures and exceptions are passed on unchanged and
                // leave the stored account as it was.
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code) {
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
        return future;
    }

    public static DefaultUserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static DefaultContactProvider getContactProvider() {
        return contactProvider;
    }

    public static DefaultTeamProvider getTeamProvider() {
        return teamProvider;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        teamCustomization = customization;
    }

    /** Messages whose attachment is of this class are shown by this view holder. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        // Registration goes to the shared factory, so it has to happen before messages with that
        // attachment are drawn.
        MsgViewHolderFactory.register(attach, viewHolder);
    }

    public static void startP2PSession(Context context, String account, IMMessage anchor) {
        // Every P2P session gets the same stored customization, null if none has been set.
        MessageActivity.start(context, account, SessionTypeEnum.P2P, p2pCustomization, anchor);
    }

    public static void startTeamSession(Context context, String tid, IMMessage anchor) {
        MessageActivity.start(context, tid, SessionTypeEnum.Team, teamCustomization, anchor);
    }

    /** Opens the contact picker; its result comes back to the activity with this request code. */
    public static void startContactSelector(Context context, ContactSelectActivity.Option option, int requestCode) {
        ContactSelectActivity.startActivityForResult(context, option, requestCode);
    }
}
