/*
 * On open, a background thread asks the server whether the current account already has a password
 * and posts code 0 or 1 to setpasswordHandler. The handler's answer runs initUI, which picks the
 * mode and wires the OK button. Tapping OK validates the fields on the UI thread, stores them in
 * the edittext value fields and starts another thread that posts to /g2/passwd/set or
 * /g2/passwd/update. That thread turns the JSON errno into a success or failure code. All UI
 * changes that follow a network reply go through the handler: success shows a toast and logs the
 * user out, and failure shows the server's message.
 */
package com.zenvora.chat.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.HttpUtils;
import com.zenvora.chat.Util.JsonUtil;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.config.DemoServers;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.uikit.common.activity.UI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves two modes. With hasPassword true it changes a password using old, new and repeat
 * fields; with hasPassword false it sets a first password and hides the old-password field.
 */
public class SetPasswordActivity extends UI implements View.OnClickListener {

    private ImageView set_password_back;

    /**
     * Old password; used only by the update path and hidden with GONE when the account has no
     * password yet.
     */
    private EditText set_password_edittext1;

    /**
     * New password, sent as the password in both the set and the update request.
     */
    private EditText set_password_edittext2;

    /**
     * Repeat of the new password; after trimming it must equal the new password before any request
     * is sent.
     */
    private EditText set_password_edittext3;

    private Button set_password_ok;

    /**
     * Separator lines that are shown and hidden together with the old-password field.
     */
    private View set_password_line1;

    private View set_password_line2;

    private RelativeLayout safe_setpassword_layout;

    private RelativeLayout safe_forgetpassword_layout;

    /**
     * Message codes for setpasswordHandler: 0 and 1 carry the existence check's answer, and 2 to 5
     * carry the outcomes of the set and update requests.
     */
    private static final int HAS_PASSWORD = 0;

    public static final int NO_PASSWORD = 1;

    private static final int SET_PASSWORD_SUCCESS = 2;

    private static final int SET_PASSWORD_FAIL = 3;

    private static final int UPDATE_PASSWORD_SUCCESS = 4;

    private static final int UPDATE_PASSWORD_FAIL = 5;

    /**
     * Written only by initUI and read only by onClick, both on the UI thread.
     */
    private boolean hasPassword = false;

    /**
     * Trimmed field values stored on the UI thread just before a request thread starts; that
     * thread reads them when it builds the request body.
     */
    private String edittext1Value;

    private String edittext2Value;

    private String edittext3Value;

    /**
     * Receives results from the worker threads on the thread that created it.
     */
    public Handler setpasswordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAS_PASSWORD:
                    // Code 0 is sent when the server reports that a password exists. That shows
                    // the old-password field and sets hasPassword, which makes OK run the update path.
                    initUI(true);
                    break;
                case NO_PASSWORD:
                    initUI(false);
                    break;
                // After the success toast, logout() signs the user out and closes this screen.
                case SET_PASSWORD_SUCCESS:
                    Log.d("setuppp==","aa");
                    Toast.makeText(SetPasswordActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
                    logout();
                    break;
                case SET_PASSWORD_FAIL:
                    // obj stays null when the server sends an empty errmsg, and then no toast
                    // appears; the JSON-error path always sets a fallback text, so that case
                    // always shows one.
                    if (msg.obj != null) {
                        String set_errmsg = msg.obj.toString();
                        Toast.makeText(SetPasswordActivity.this, set_errmsg, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case UPDATE_PASSWORD_SUCCESS:
                    Log.d("updatepassword","aa");
                    Toast.makeText(SetPasswordActivity.this,"密码修改成功",Toast.LENGTH_SHORT).show();
                    logout();
                    break;
                case UPDATE_PASSWORD_FAIL:
                    Log.d("updatepassword","bb");
                    if (msg.obj != null) {
                        String update_errmsg = msg.obj.toString();
                        Toast.makeText(SetPasswordActivity.this,update_errmsg,Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password_activity);
        Util.setStatusBarTintColor(SetPasswordActivity.this);
        set_password_back = findView(R.id.set_password_back);
        set_password_back.setOnClickListener(this);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs each time a mode code arrives. Until then OK has no listener, so taps on it do nothing.
     * isShow true shows the old-password field and both separator lines and sets hasPassword.
     * isShow false hides them with GONE so they take no space.
     */
    private void initUI(boolean isShow) {
        set_password_edittext1 = findView(R.id.set_password_edittext1);
        set_password_edittext2 = findView(R.id.set_password_edittext2);
        set_password_edittext3 = findView(R.id.set_password_edittext3);

        set_password_line1 = findView(R.id.set_password_line1);
        set_password_line2 = findView(R.id.set_password_line2);
        set_password_ok = findView(R.id.set_password_ok);
        set_password_ok.setOnClickListener(this);
        if (isShow) {
            hasPassword = true;
            set_password_edittext1.setVisibility(View.VISIBLE);
            set_password_line1.setVisibility(View.VISIBLE);
            set_password_line2.setVisibility(View.VISIBLE);
        } else {
            hasPassword = false;
            set_password_edittext1.setVisibility(View.GONE);
            set_password_line1.setVisibility(View.GONE);
            set_password_line2.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // isShouldHideInput returns false for a null view, so v is non-null whenever
                    // this branch runs.
                    assert v != null;
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * rectangle; any other focus, or none, gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            // The right and bottom edges are the window position plus the view's size. Example:
            // left 40, top 200, width 300 and height 100 give right 340 and bottom 300.
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();

            // The comparisons are strict, so a touch exactly on an edge counts as outside. With
            // the rectangle above, a touch at (350, 250) fails x < 340 and hides the keyboard,
            // while (100, 250) keeps it open.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body is built from the stored account. A null result ends the thread without
                // posting, so initUI does not run and OK stays unwired.
                String result = HttpUtils.RequestHttpPost(DemoServers.ZZServer() + "/g2/passwd/exist", JsonUtil.Report_Accid(Preferences.getUserAccount()));
                if (result == null) {
                    return;
                }
                Log.d("result111", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // getBoolean throws JSONException when data is missing or cannot be read as a
                    // boolean; that is only printed, so in that case no mode is set either.
                    boolean data = jsonObject.getBoolean("data");
                    if (data) {
                        Message m = new Message();
                        m.what = HAS_PASSWORD;
                        setpasswordHandler.sendMessage(m);
                    } else {
                        Message m = new Message();
                        m.what = NO_PASSWORD;
                        setpasswordHandler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The checks run in order: either field empty, then a mismatch, and only when both pass does a
     * request start. Example: " abc " and "abc" both trim to "abc" and go through, while "abc" and
     * "abd" get the mismatch toast.
     */
    private void SetPasswordOnclick() {
        edittext2Value = set_password_edittext2.getText().toString().trim();
        edittext3Value = set_password_edittext3.getText().toString().trim();
        if (edittext2Value == null || edittext2Value.equals("") || edittext3Value == null || edittext3Value.equals("")) {
            Toast.makeText(SetPasswordActivity.this, "请输入登录密码", Toast.LENGTH_SHORT).show();
        } else if (!edittext2Value.equals(edittext3Value)){
            Toast.makeText(SetPasswordActivity.this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The body carries the account and the new password.
                    String result = HttpUtils.RequestHttpPost(DemoServers.ZZServer() + "/g2/passwd/set", JsonUtil.Report_AccidAndPassword(Preferences.getUserAccount(), edittext2Value));
                    if (result == null) {
                        return;
                    }
                    Log.d("setpassword", result);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        String errno = json.getString("errno");
                        // Only errno "0" and "-1" post a message; any other errno leaves the
                        // screen unchanged with no toast.
                        if (errno.equals("0")) {
                            Message m = new Message();
                            m.what = SET_PASSWORD_SUCCESS;
                            setpasswordHandler.sendMessage(m);
                        } else if (errno.equals("-1")) {
                            String errmsg = json.getString("errmsg");
                            Message m = new Message();
                            m.what = SET_PASSWORD_FAIL;
                            if (!errmsg.equals("")) {
                                m.obj = errmsg;
                            }
                            setpasswordHandler.sendMessage(m);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = SET_PASSWORD_FAIL;
                        m.obj = "密码设置失败";
                        setpasswordHandler.sendMessage(m);
                    }
                }
            }).start();
        }
    }

    /**
     * Works like SetPasswordOnclick with an extra first check that the old password is non-empty;
     * the request body carries the account, the old password and the new password.
     */
    private void UpdatePasswordOnclick() {
        edittext1Value = set_password_edittext1.getText().toString().trim();
        edittext2Value = set_password_edittext2.getText().toString().trim();
        edittext3Value = set_password_edittext3.getText().toString().trim();
        if (edittext1Value == null || edittext1Value.equals("")) {
            Toast.makeText(SetPasswordActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
        } else if(edittext2Value == null || edittext2Value.equals("") || edittext3Value == null || edittext3Value.equals(""))
        {
            Toast.makeText(SetPasswordActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
        }else if(!edittext2Value.equals(edittext3Value))
        {
            Toast.makeText(SetPasswordActivity.this,"两次密码输入不一致",Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = HttpUtils.RequestHttpPost(DemoServers.ZZServer() + "/g2/passwd/update", JsonUtil.Report_AccidAndNewOldPassword(Preferences.getUserAccount(),edittext1Value,edittext2Value));
                    if (result == null) {
                        return;
                    }
                    Log.d("updatepassword", result);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        String errno = json.getString("errno");
                        // The errno mapping and the JSON-error fallback match the set path, but
                        // they use the update codes, so the handler shows the update texts.
                        if (errno.equals("0")) {
                            Log.d("updatepassword","111111");
                            Message m = new Message();
                            m.what = UPDATE_PASSWORD_SUCCESS;
                            setpasswordHandler.sendMessage(m);
                        } else if (errno.equals("-1")) {
                            Log.d("updatepassword","2222");
                            String errmsg = json.getString("errmsg");
                            Message m = new Message();
                            m.what = UPDATE_PASSWORD_FAIL;
                            if (!errmsg.equals("")) {
                                m.obj = errmsg;
                            }
                            setpasswordHandler.sendMessage(m);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = UPDATE_PASSWORD_FAIL;
                        m.obj = "密码修改失败";
                        setpasswordHandler.sendMessage(m);
                    }
                }
            }).start();
        }
    }

    /**
     * Reached only from the handler after a successful set or update. It logs out through
     * MainActivity, closes this screen and then signs out of the NIM AuthService.
     */
    private void logout() {
                MainActivity.logout(this, false);
                finish();
                NIMClient.getService(AuthService.class).logout();
    }

    @Override
    public void onClick(View v) {
        // The back and OK checks are separate ifs compared by reference; a view can match one of
        // them at most.
        if (v == set_password_back) {
            finish();
        }
        // hasPassword chooses the request. It stays false until the existence check answers with code 0.
        if (v == set_password_ok) {
            if (hasPassword) {
                UpdatePasswordOnclick();
            } else {
                SetPasswordOnclick();
            }
        }

    }
}
