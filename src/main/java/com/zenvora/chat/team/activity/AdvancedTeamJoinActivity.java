package com.zenvora.chat.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 申请加入群：由群号打开（start），或由扫码得到的 content://com.zenvora.chat?action=addgroup&accid=... 打开。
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
        String teamId = uri != null ? uri.getQueryParameter("accid") : getIntent().getStringExtra(EXTRA_ID);
        TextView textView = new TextView(this);
        textView.setText("群号：" + teamId);
        setContentView(textView);
    }
}
