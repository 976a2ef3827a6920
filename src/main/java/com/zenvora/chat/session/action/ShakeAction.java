/*
 * Input-panel action that sends a "shake" custom message carrying a text and either a
 * notify-everyone flag or a list of member accounts, then vibrates the device. onClick first
 * applies a per-session cooldown read from shared preferences. It builds the confirmation dialog
 * once, then sets it up for a one-on-one or a team session. In team sessions the member picker is
 * launched with request code 32. The accounts passed to onSelectedAccountsResult are stored in
 * notify_lists and shown in the dialog, and the dialog's confirm listener reads notify_lists when
 * the user sends.
 */
package com.zenvora.chat.session.action;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.RxDialogShake;
import com.zenvora.chat.Util.TipHelper;
import com.zenvora.chat.session.extension.ShakeAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.contact.core.item.AbsContactItem;
import com.zenvora.chat.uikit.business.contact.core.item.ContactItem;
import com.zenvora.chat.uikit.business.contact.core.item.ContactItemFilter;
import com.zenvora.chat.uikit.business.contact.core.model.IContact;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;
import com.zenvora.chat.uikit.common.util.SPUtils;
import com.zenvora.chat.uikit.impl.cache.TeamDataCache;

import java.util.ArrayList;

public class ShakeAction extends BaseAction {

    /**
     * Created on the first click that passes the cooldown and reused afterwards, so its confirm
     * listener is bound only once.
     */
    private transient RxDialogShake dialog;

    /**
     * Null means the shake goes to everyone through setNotifyAll(1); otherwise these accounts
     * become the attachment's member list. It is reset to null every time the dialog opens.
     */
    private transient ArrayList<String> notify_lists = null;

    /**
     * Built on the first blocked click; later blocked clicks only update its message and show it
     * again.
     */
    private transient AlertDialog mDialogWait;

    public ShakeAction() {
        super(R.drawable.message_plus_shake_selector, R.string.input_panel_shake);
    }

    @Override
    public void onClick() {
        // Keyed by the session account, so each conversation has its own cooldown.
        SPUtils sp = SPUtils.getInstance(getActivity().getApplicationContext(), "shake_time_sp");
        long time = sp.getLong(getAccount(), -1);
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - time;
        // A 60-second cooldown per session account, stored in the "shake_time_sp" preferences.
        // With no stored time the default -1 makes the difference huge, so the first shake always
        // passes. Example: last shake 45 500 ms ago gives elapsed = 45500, and the prompt reads 60 -
        // 45 = 15 seconds.
        if(elapsed <= 1000 * 60) {
            if(mDialogWait == null) {
                mDialogWait = new AlertDialog.Builder(getActivity()).setMessage("请" + (60 - (int) (elapsed / 1000)) + "秒之后再发起“抖一抖”")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                // AlertDialog buttons exist only after show(), so the tint is applied after the
                // dialog is shown.
                mDialogWait.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            } else {
                mDialogWait.setMessage("请" + (60 - (int) (elapsed / 1000)) + "秒之后再发起“抖一抖”");
                mDialogWait.show();
            }
            return;
        }

        if (dialog == null) {
            dialog = new RxDialogShake(getContainer().activity);
            dialog.setSureListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is closed before dismiss while the edit view is still attached.
                    // Dismissing does not clear the text, so it can still be read below.
                    KeyboardUtil.closeSoftKeyboard(dialog.getmEdit(), getActivity());

                    dialog.dismiss();
                    ShakeAttachment attachment = new ShakeAttachment();
                    String content = dialog.getmEdit().getText().toString();
                    // An empty input falls back to a default prompt text.
                    if (TextUtils.isEmpty(content)) {
                        content = "快来聊天";
                    }
                    if (notify_lists == null) {
                        attachment.setNotifyAll(1);
                    } else {
                        // The list is copied into an array of the same size for the attachment's
                        // member list.
                        String[] str = new String[notify_lists.size()];
                        notify_lists.toArray(str);
                        attachment.setMemberList(str);
                    }
                    attachment.setContent(content);
                    IMMessage message;
                    // Chat rooms need the chat-room builder. Other session types get a generic
                    // custom message that also carries the content as its text.
                    if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
                        message = ChatRoomMessageBuilder.createChatRoomCustomMessage(getAccount(), attachment);
                    } else {
                        message = MessageBuilder.createCustomMessage(getAccount(),
                                getSessionType(), attachment.getContent(), attachment);
                    }
                    LogUtil.i(new Gson().toJson(message.getAttachment().toJson(true)));

                    // The timestamp is written only when the shake is actually sent, so opening
                    // and cancelling the dialog does not start the cooldown.
                    SPUtils sp = SPUtils.getInstance(getActivity().getApplicationContext(), "shake_time_sp");
                    sp.put(getAccount(), System.currentTimeMillis());
                    sendMessage(message);
                    TipHelper.Vibrate(getContainer().activity, new long[]{80, 500, 80, 500}, false);
                }
            });
        }
        // One-on-one: the line names the peer by alias, falling back to profile name. If no
        // profile is cached, the line keeps whatever text it had before.
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.P2P) {
            if (NimUIKit.getUserInfoProvider().getUserInfo(getContainer().account) != null) {
                NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(getContainer().account);
                String sNick = NimUIKit.getContactProvider().getAlias(getContainer().account);
                if (!TextUtils.isEmpty(sNick)) {
                    dialog.setContent("向" + sNick + "发出通知");
                } else {
                    dialog.setContent("向" + userInfo.getName() + "发出通知");
                }
            }
            // One-on-one sessions hide the recipient selector, because the only recipient is the
            // peer.
            dialog.getContentView().setVisibility(View.VISIBLE);
            dialog.getLltSendGroup().setVisibility(View.GONE);

        } else if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.Team) {
            // The team id is the session account; this looks up the current user's own member
            // record in that team.
            TeamMember member = NimUIKit.getTeamProvider().getTeamMember(getAccount(), NimUIKit.getAccount());
            Team team = TeamDataCache.getInstance().getTeamById(getAccount());
            String creator = team == null ? null : team.getCreator();
            // Blocked only when the creator is known, the current user is a member, and that user
            // is neither the creator nor a manager. A missing member record, a team not in the
            // cache or an empty creator lets the shake through.
            if (!TextUtils.isEmpty(creator) && member != null && !creator.equals(NimUIKit.getAccount()) && member.getType() != TeamMemberType.Manager) {
                ToastUtil.showToast(getActivity(),"只有群主、管理员可以抖一抖");
                return;
            }

            // Team sessions swap the fixed line for the recipient selector, which opens the member
            // picker.
            dialog.getContentView().setVisibility(View.GONE);
            dialog.getLltSendGroup().setVisibility(View.VISIBLE);
            dialog.getLltSendGroup().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NimUIKit.startContactSelector(getActivity(), getContactSelectOption(getAccount()), 32);
                }
            });
        }
        // Each opening starts from "everyone", an empty text and no count, whatever was picked
        // last time.
        notify_lists = null;
        dialog.getmEdit().setText("");

        dialog.getTvSendGroup().setText("所有人");

        dialog.getTvNumber().setText("");

        dialog.show();
    }

    /**
     * Null restores the "everyone" label. Otherwise names are joined with commas, alias first, and
     * accounts with no cached profile are left out of the names but still counted. For example,
     * three accounts with one unknown show two names and "(3人)". An empty list is not null, so it
     * shows no names with "(0人)" and is sent as an empty member list.
     */
    public void onSelectedAccountsResult(ArrayList<String> accounts) {
        LogUtil.i("start teamVideo " + getAccount() + " accounts = " + accounts);

        notify_lists = accounts;
        // With no dialog yet, the selection is only stored.
        if (dialog != null) {
            if (notify_lists == null) {
                dialog.getTvSendGroup().setText("所有人");
                dialog.getTvNumber().setText("");
            } else {
                String sOtherName = "";
                for (int i = 0; i < accounts.size(); i++) {
                    UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(accounts.get(i));
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(sOtherName)) {
                            sOtherName += ",";
                        }
                        String sNick = NimUIKit.getContactProvider().getAlias(accounts.get(i));
                        if (!TextUtils.isEmpty(sNick))
                            sOtherName += sNick;
                        else
                            sOtherName += userInfo.getName();
                    }
                }

                dialog.getTvSendGroup().setText(sOtherName);

                dialog.getTvNumber().setText("(" + accounts.size() + "人)");
            }

        }
    }

    /**
     * Team-member picker for the given team, allowing up to 100 picks with the limit shown.
     */
    private ContactSelectActivity.Option getContactSelectOption(String teamId) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.type = ContactSelectActivity.ContactSelectType.TEAM_MEMBER;
        option.teamId = teamId;
        option.maxSelectNum = 100;
        option.maxSelectNumVisible = true;
        option.title = NimUIKit.getContext().getString(R.string.invite_member);
        option.maxSelectedTip = NimUIKit.getContext().getString(R.string.reach_capacity);
        option.itemFilter = new ContactItemFilter() {
            @Override
            public boolean filter(AbsContactItem item) {
                IContact contact = ((ContactItem) item).getContact();
                // Returns true only for the entry whose contact id equals DemoCache.getAccount().
                return contact.getContactId().equals(DemoCache.getAccount());
            }
        };

        return option;
    }
}
