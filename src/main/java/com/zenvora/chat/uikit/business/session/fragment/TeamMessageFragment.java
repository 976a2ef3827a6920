/*
 * Allows sending in a team chat only when the current user is in that team, and then leaves the
 * rest of the decision to MessageFragment's own checks.
 */
package com.zenvora.chat.uikit.business.session.fragment;

import android.widget.Toast;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * 群聊界面
 */
public class TeamMessageFragment extends MessageFragment {
    /**
     * Cached team, set through setTeam or looked up by sessionId on the first send attempt.
     */
    private Team team;

    @Override
    public boolean isAllowSendMessage(final IMMessage message) {
        boolean result = false;
        if (team == null) {
            team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        }
        // If the team is unknown or the user is not a member, a Toast is shown, false is returned,
        // and the parent's checks are skipped.
        if (team != null && team.isMyTeam()) {
            result = super.isAllowSendMessage(message);
        } else {
            Toast.makeText(getActivity(), R.string.team_send_message_not_allow, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public void setTeam(Team team) {
        // Passing null makes the next send look the team up again.
        this.team = team;
    }
}
