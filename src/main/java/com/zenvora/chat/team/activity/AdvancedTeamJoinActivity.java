/*
 * Join-team screen. It takes the team id from the launch URI's accid query parameter when the
 * intent has data, otherwise from the EXTRA_ID extra set by start. It shows the id at once and
 * searches for the team through the SDK; only on success does it fill in the name and show the
 * button. The button's label and action depend on whether the user is already a member. Joining
 * applies to the team and opens the team chat on success; a failed search or join only shows a
 * long toast.
 */
package com.zenvora.chat.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zenvora.chat.R;
import com.zenvora.chat.session.SessionHelper;

/**
 * 申请加入群：由群号打开（start），或由扫码得到的 content://com.zenvora.chat?action=addgroup&accid=... 打开。
 * 显示群名与群号；非群成员点“加入群聊”加入后进入群聊，群成员点“进入群聊”直接进入。
 */
public class AdvancedTeamJoinActivity extends Activity {

    private static final String EXTRA_ID = "EXTRA_ID";

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamJoinActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        // A URI takes priority over the extra; a URI without accid gives a null id.
        final String teamId = uri != null ? uri.getQueryParameter("accid") : getIntent().getStringExtra(EXTRA_ID);
        setContentView(R.layout.activity_team_join);
        TextView textView = findViewById(R.id.team_id);
        // Set before the search answers; with a null id the text reads 群号：null.
        textView.setText("群号：" + teamId);
        // The button stays hidden until this search succeeds, so a failed search leaves only the
        // id and a toast on screen.
        NIMClient.getService(TeamService.class).searchTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(final Team team) {
                ((TextView) findViewById(R.id.team_name)).setText(team.getName());
                Button button = findViewById(R.id.team_join);
                button.setText(team.isMyTeam() ? "进入群聊" : "加入群聊");
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Membership comes from the search result captured here, not re-checked at
                        // click time.
                        if (team.isMyTeam()) {
                            openChat(teamId);
                        } else {
                            join(teamId);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                show("search team failed: " + code);
            }

            @Override
            public void onException(Throwable exception) {
                show("search team exception：" + exception.getMessage());
            }
        });
    }

    private void join(final String teamId) {
        // Called with null as the second argument; any success opens the team chat the same way as
        // for an existing member.
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, null).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                openChat(teamId);
            }

            @Override
            public void onFailed(int code) {
                show("加入群聊失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                show("加入群聊失败：" + exception.getMessage());
            }
        });
    }

    private void openChat(String teamId) {
        // Finishing after opening the chat means going back from the chat skips this screen.
        SessionHelper.startTeamSession(this, teamId, null);
        finish();
    }

    private void show(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
