/*
 * Screen where the user types a team notice and hands it back to the caller. Tapping "发布" returns
 * the text under EXTRA_CONTENT with RESULT_OK and finishes. The back arrow and the system back key
 * finish without result data. All of these paths hide the soft keyboard.
 */
package com.zenvora.chat.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvora.chat.R;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.uikit.common.activity.UI;

public class TeamNotificationActivity extends UI{

    private static final String EXTRA_SESSIONID = "session_id";

    public static final String EXTRA_CONTENT="extra_content";

    private ImageView team_notification_back;

    private EditText msgEdit;

    private String sessionId ;

    /**
     * No extras are put on the intent, so the screen starts with an empty edit box.
     */
    public static void startActivityForResult(Activity activity, int reqCode) {
        Intent intent = new Intent();
        intent.setClass(activity, TeamNotificationActivity.class);
        activity.startActivityForResult(intent, reqCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_notification_layout);
        Util.setStatusBarTintColor(this);
        team_notification_back = findView(R.id.team_notification_back);
        team_notification_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput(TeamNotificationActivity.this,msgEdit);
                finish();
            }
        });

        initActionbar();

        // Assigned after the listeners are set; they read msgEdit only when clicked, by which time
        // it is set.
        msgEdit = findView(R.id.team_notification_edit_text);
    }

    private void initActionbar() {
        TextView rightPublish = findView(R.id.action_bar_right_clickable_textview);
        rightPublish.setText("发布");
        rightPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is returned as typed, including an empty string.
                publish(msgEdit.getText().toString());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideInput(this,msgEdit);
    }

    private void publish(String msg) {
        hideInput(this,msgEdit);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CONTENT,msg);
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Hides the keyboard attached to the window of the given view.
     */
    private static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
