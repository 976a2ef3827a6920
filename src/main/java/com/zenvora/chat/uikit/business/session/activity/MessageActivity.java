/*
 * Opens a session screen and hosts its message fragment. start puts the account, session type,
 * customization and optional anchor message into the intent. onCreate picks a TeamMessageFragment
 * for a team session or a MessageFragment otherwise, and sets the title. It passes the intent's
 * extras on as the fragment's arguments, so both sides read the same keys. Screen results are
 * forwarded to the fragment, which routes them to the action that asked for them.
 */
package com.zenvora.chat.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.session.SessionCustomization;
import com.zenvora.chat.uikit.business.session.fragment.MessageFragment;
import com.zenvora.chat.uikit.business.session.fragment.TeamMessageFragment;
import com.zenvora.chat.uikit.business.uinfo.UserInfoHelper;
import com.zenvora.chat.uikit.common.activity.UI;

/**
 * The session screen: a P2P session's MessageFragment, or a team's TeamMessageFragment.
 */
public class MessageActivity extends UI {

    private MessageFragment fragment;

    public static void start(Context context, String account, SessionTypeEnum type,
                             SessionCustomization customization, IMMessage anchor) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra(MessageFragment.EXTRA_ACCOUNT, account);
        intent.putExtra(MessageFragment.EXTRA_TYPE, type);
        intent.putExtra(MessageFragment.EXTRA_CUSTOMIZATION, customization);
        // Without an anchor no extra is set, the fragment reads null and shows the list without
        // jumping to a message.
        if (anchor != null) {
            intent.putExtra(MessageFragment.EXTRA_ANCHOR, anchor);
        }
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs the new-task flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        String account = getIntent().getStringExtra(MessageFragment.EXTRA_ACCOUNT);
        TextView title = findView(R.id.message_activity_title);
        if (getIntent().getSerializableExtra(MessageFragment.EXTRA_TYPE) == SessionTypeEnum.Team) {
            // For a team session the account is the team id; when the provider has no such team,
            // the title falls back to that id and the fragment gets a null team.
            Team team = NimUIKit.getTeamProvider().getTeamById(account);
            TeamMessageFragment teamFragment = new TeamMessageFragment();
            teamFragment.setTeam(team);
            fragment = teamFragment;
            title.setText(team != null ? team.getName() : account);
        } else {
            fragment = new MessageFragment();
            title.setText(UserInfoHelper.getUserDisplayName(account));
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.message_fragment_container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on, including those whose request codes actions made with
        // makeRequestCode, so the fragment can decode which action asked.
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
