/* Stand-in for the messaging SDK's (NIM) TeamService: the teams NIMClient keeps. */
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Answer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamService {
    /** 803: no such team. */
    public InvocationFuture<Team> searchTeam(String tid) {
        Team t = NIMClient.getTeam(tid);
        return new Answer<>(t == null ? 803 : 200, t);
    }

    /** The signed-in user joins the team (408: not signed in; 803: no such team; 809: already a member). */
    public InvocationFuture<Team> applyJoinTeam(String tid, String postscript) {
        Team t = NIMClient.getTeam(tid);
        int code = NIMClient.getAccount() == null ? 408 : t == null ? 803 : t.isMyTeam() ? 809 : 200;
        if (code == 200) {
            NIMClient.addMember(tid, NIMClient.getAccount());
        }
        return new Answer<>(code, t);
    }

    public Team queryTeamBlock(String tid) {
        return NIMClient.getTeam(tid);
    }

    /** The signed-in user's teams. */
    public List<Team> queryTeamListBlock() {
        List<Team> list = new ArrayList<>();
        for (Team t : NIMClient.getTeams()) {
            if (t.isMyTeam()) {
                list.add(t);
            }
        }
        return list;
    }

    public List<TeamMember> queryMemberListBlock(String tid) {
        return NIMClient.getMembers(tid);
    }

    public TeamMember queryTeamMemberBlock(String tid, String account) {
        return NIMClient.getMember(tid, account);
    }
}
