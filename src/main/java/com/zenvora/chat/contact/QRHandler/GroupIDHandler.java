/*
 * Chain link that recognises jump links whose first segment after /v2/jump/ is g and leads the
 * user to join that team. handle takes the team id from the following segment, asks the team
 * service to search for it, and on success opens the join screen. Failures and exceptions end in a
 * long toast.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zenvora.chat.team.activity.AdvancedTeamJoinActivity;

public class GroupIDHandler extends QRHandler {

    public GroupIDHandler(Context context) {
        super(context);
    }

    public GroupIDHandler(Context context, QRHandler next) {
        super(context, next);
    }

    @Override
    protected boolean canHandle(String request) {
        String[] strings;
        try {
            strings = request.trim().split("/v2/jump/");
            // As in the account handler, x/v2/jump/g/123 splits into [g, 123]; a missing marker
            // throws and makes this handler decline.
            strings = strings[1].split("/");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return "g".equals(strings[0]);
    }

    @Override
    protected void handle(String request) {
        String teamId = "";
        try {
            teamId = request.trim().split("/v2/jump/")[1].split("/")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalTeamId = teamId;
        if (!"".equals(request)) {
            NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
                @Override
                public void onSuccess(Team team) {
                    // Starts the join screen only when the returned team's id equals the id that
                    // was searched for; otherwise nothing is shown.
                    if (team.getId().equals(finalTeamId))
                    AdvancedTeamJoinActivity.start(context, team.getId());
                }

                @Override
                public void onFailed(int code) {
                    // 803: 群不存在
                    if(code == 803){
                        Toast.makeText(context, "\u7fa4\u4e0d\u5b58\u5728", Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(context, "search team failed: " + code, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    // Shows the exception's message appended to a fixed prefix.
                    Toast.makeText(context, "search team exception\uff1a" + exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            });

        }
    }
}
