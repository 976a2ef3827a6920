/*
 * Binds a phone number to the union id, nickname and avatar saved in Preferences: the user
 * requests a verification code, enters it, and the server's reply leads to a login with the
 * messaging SDK. Both network calls run on plain background threads. The code-send reply returns
 * through runOnUiThread, while the bind reply becomes Messages for BindPhoneHandler. A successful
 * bind saves the token, account id and phone in Preferences, and the handler reads them back to
 * log in and then open MainActivity. The 60-second resend countdown is shared by the click
 * handler, the handler's reset paths and onDestroy.
 */
package com.zenvora.chat.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.velnetor.tools.utils.KeyboardUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.HttpUtils;
import com.zenvora.chat.Util.JsonUtil;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.aliwalletlib.utils.ToastUtil;
import com.zenvora.chat.beans.BaseResponse;
import com.zenvora.chat.config.DemoServers;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.common.activity.UI;
import com.zenvora.chat.uikit.common.ui.dialog.DialogMaker;
import com.zenvora.chat.uikit.common.ui.widget.ClearableEditTextWithIcon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself in initView as the click listener for every clickable view and routes those
 * clicks in onClick.
 */
public class BindPhoneActivity extends UI implements View.OnClickListener{
    private ClearableEditTextWithIcon registerAccountEdit;//注册：手机号
    private ClearableEditTextWithIcon registerPasswordEdit;//注册：验证码
    private TextView register_get_password_text, register_user_pro;//获取验证码，用户协议
    private ImageView register_back;//返回
    private Button register_button;//绑定按钮
    /**
     * Null until the first valid code request and recreated on each one; BindPhoneHandler and
     * onDestroy read it to stop and reset the countdown.
     */
    CountDownTimer countDownTimer;
    /**
     * Holds the pending SDK login started in login(); onLoginDone sets it back to null.
     */
    private AbortableFuture<LoginInfo> loginRequest;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindphone_activity);
        Util.setStatusBarTintColor(this);
        initView();
    }
    /**
     * On a press, hides the soft keyboard when the touch falls outside the focused EditText, then
     * dispatches normally. Other actions go to the window first and fall back to onTouchEvent, the
     * same order the default Activity dispatch uses.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // isShouldHideInput only returns true for a non-null EditText, so v is set
                    // here.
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
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isShouldHide = false;
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // Returns false when focus is null or not an EditText. The strict comparisons make a
            // touch exactly on the edge count as outside. Example: an EditText at (40, 200) sized
            // 300 by 50 spans x 40 to 340 and y 200 to 250, so a touch at (100, 300) returns true
            // and the keyboard is hidden.
            if (!(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom)) {
                isShouldHide = true;
            }
        }
        return isShouldHide;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        registerAccountEdit = findView(R.id.edit_register_account);
        registerPasswordEdit = findView(R.id.edit_register_password);
        register_get_password_text =findView(R.id.register_get_password_text);
        register_button = findView(R.id.register_button);
        register_get_password_text.setOnClickListener(this);
        register_button.setOnClickListener(this);
        register_back = findView(R.id.register_back);
        register_back.setOnClickListener(this);
        register_user_pro = findView(R.id.register_user_pro);
        register_user_pro.setOnClickListener(this);
    }
    /**
     * 判断手机号是否合法
     */
    private boolean isCellphone() {
        // Blank or whitespace-only input is rejected before Util.isCellphone sees the trimmed
        // number.
        return registerAccountEdit.getText().toString() != null && !registerAccountEdit.getText().toString().trim().equals("") && Util.isCellphone(registerAccountEdit.getText().toString().trim());

    }
    private void getPasswordOnClick() {//获取验证码
        // Validation and the send request happen in vailRegister. The countdown below starts as
        // soon as the phone is valid, without waiting for the server reply, so it also runs when
        // sending fails.
        vailRegister();
        if (isCellphone()){
        // A disabled view gets no clicks, so no second timer is created over the running one.
        register_get_password_text.setEnabled(false);
        register_get_password_text.setText("60s重新获取");
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, e.g. 59,400 ms left shows as 59s.
                register_get_password_text.setText(millisUntilFinished / 1000 + "s重新获取");
            }

            @Override
            public void onFinish() {
                // Restores the original label and re-enables the view after the full 60 seconds.
                register_get_password_text.setText("获取验证码");
                register_get_password_text.setEnabled(true);
            }
        };
        countDownTimer.start();}
    }
    private void vailRegister(){//发送验证码
        if (!isCellphone()) {
            Toast.makeText(this, "你输入的是一个无效的手机号码", Toast.LENGTH_SHORT).show();
        }else {
                // The POST blocks, so it runs on a new thread. Its result is handed back to the UI
                // thread because the toasts and the keyboard call need it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String result = HttpUtils.RequestHttpPost(DemoServers.ZZServer()+"/g2/vecode/send", JsonUtil.Report_PhoneNumber(registerAccountEdit.getText().toString().trim()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(result)) {
                                    BaseResponse baseResponse = null;
                                    try {
                                        baseResponse = new Gson().fromJson(result, BaseResponse.class);
                                    } catch (JsonParseException e) {
                                        e.printStackTrace();
                                    }
                                    // Success needs a non-empty body that Gson can parse and an
                                    // errno of exactly "0". A parse error leaves baseResponse null
                                    // and falls through to the failure toast, as does any other
                                    // errno.
                                    if (baseResponse != null && "0".equals(baseResponse.getErrno())) {
                                        ToastUtil.shortToast(BindPhoneActivity.this, "验证码发送成功");
                                        // Opens the keyboard on the code field so the user can
                                        // type the code straight away.
                                        KeyboardUtil.popInputMethod( registerPasswordEdit);
                                        return;
                                    }
                                }
                                ToastUtil.shortToast(BindPhoneActivity.this, "发送失败");

                            }
                        });
                    }
                }).start();
        }

    }
    private void RegisterOnclick(){//立即绑定
        if (!isCellphone()) {
            Toast.makeText(this, "你输入的是一个无效的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            // The code must be non-blank before the bind request is sent.
            if (registerPasswordEdit.getText().toString().trim()!=null&&!registerPasswordEdit.getText().toString().trim().equals("")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This posts the phone, the code and the saved union id, nickname and
                        // avatar as one request. The phone sent is the one saved as the user's.
                        final String phone =  registerAccountEdit.getText().toString().trim();
                        final String result = HttpUtils.RequestHttpPost(DemoServers.ZZServer()+"/g2/login/wx", JsonUtil.Report_PhoneVecodeCode(phone,registerPasswordEdit.getText().toString().trim(), Preferences.getUnion_Id(), Preferences.getNick_Name(),Preferences.getHead_Img()));

                        // An empty or null response produces no user feedback. One without
                        // errno is reported as a failed bind.
                        if (result!=null&&!result.equals("")) {
                            try {//登录
                                JSONObject json = new JSONObject(result);
                                final String errno = json.getString("errno");
                                // ResultInfo runs on this background thread and reports back only
                                // through BindPhoneHandler messages.
                                ResultInfo(errno,phone,json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Message m = new Message();
                                m.what = 0;
                                m.obj = "绑定失败";
                                BindPhoneHandler.sendMessage(m);
                            }

                        }
                    }
                }).start();

            }else {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Turns the bind reply into a handler message. errno "0" saves the account and sends what 1.
     * errno "-1" sends what 0 carrying the server's errmsg. Any other errno sends nothing, so the
     * screen stays as it is.
     */
    private void ResultInfo(String errno,String phone,JSONObject json){
        if (errno.equals("0")) {
            Log.d("aaaaaa","00");
            try {
                // data is read as a string and parsed again, so it works whether the server sends
                // a nested object or JSON text. E.g.
                // {"errno":"0","data":{"token":"t1","accid":"a1"}} yields token t1 and accid a1.
                String data = json.getString("data");
                JSONObject json_data = new JSONObject(data);
                final String token = json_data.getString("token");
                final String accid = json_data.getString("accid");
                // These three values must be saved before the message is sent, because case 1 of
                // the handler reads them back from Preferences to log in.
                Preferences.saveUserAccount(accid);
                Preferences.saveUserToken(token);
                Preferences.saveUserPhone(phone);
                try {
                    Thread.sleep(1);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message m = new Message();
                m.what = 1;
                BindPhoneHandler.sendMessage(m);
                Log.d("Token==","121");
            } catch (Exception e) {
                e.printStackTrace();
                Message m = new Message();
                m.what = 0;
                m.obj = "绑定失败";
                BindPhoneHandler.sendMessage(m);
            }
        }
        if (errno.equals("-1")){
            try {
                Log.d("aaaaaa","11");
                String errmsg = json.getString("errmsg");
                Message m = new Message();
                m.what = 0;
                // An empty errmsg leaves obj null, so the handler closes the screen without
                // showing text. A missing errmsg throws, and no message is sent at all.
                if(!errmsg.equals("")){
                    m.obj  = errmsg;
                }
                BindPhoneHandler.sendMessage(m);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views for messages sent from the worker thread. Both cases stop the countdown,
     * restore the code view and close the screen.
     */
    public Handler BindPhoneHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // obj is only set when the server sent a non-empty message
                    if (msg.obj != null) {
                        String errmsg = msg.obj.toString();
                        Toast.makeText(BindPhoneActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                    if (countDownTimer != null) {
                        // Calling onFinish directly restores the label at once, and cancel then
                        // keeps remaining ticks from overwriting it.
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                        register_get_password_text.setText("获取验证码");
                        register_get_password_text.setEnabled(true);
                    }
                    finish();
                    break;
                case 1:
                    Toast.makeText(BindPhoneActivity.this, "绑定手机号成功", Toast.LENGTH_SHORT).show();
                    if (countDownTimer != null) {
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                        register_get_password_text.setText("获取验证码");
                        register_get_password_text.setEnabled(true);
                    }
                    finish();
                    // Logs in with the values ResultInfo just saved, passed in the token, account,
                    // phone order that login's parameters expect.
                    login(Preferences.getUserToken(),Preferences.getUserAccount(),Preferences.getUserPhone());
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Cancelling keeps ticks from updating the label after the screen is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
    /**
     * Logs into the messaging SDK with the account id and token from the bind reply. Success
     * stores the login locally, sets up notifications, opens MainActivity and closes this screen.
     * Each callback calls onLoginDone.
     */
    private void login(String token, String accid, final String phone) {//登录网易云信
        Log.d("mIccid",accid);
        loginRequest = NimUIKit.login(new LoginInfo(accid, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                onLoginDone();
                DemoCache.setAccount(accid);
                Util.saveLoginInfo(accid, token,phone);
                Util.saveCJ(accid);
                Util.saveAvatar(accid);
                // 初始化消息提醒
                Util.initNotificationConfig();
                MainActivity.start(BindPhoneActivity.this, null);
                BindPhoneActivity.this.finish();
            }

            @Override
            public void onFailed(int code) {
                Log.d("cuowu",code+"");
                onLoginDone();
                // Codes 302 and 404 get the fixed login_failed text. Any other code is shown with
                // its number, e.g. code 500 shows 登录失败: 500.
                if (code == 302 || code == 404) {
                    Toast.makeText(BindPhoneActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BindPhoneActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(BindPhoneActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
                onLoginDone();
            }
        });
    }
    /**
     * Clears the finished request and hides any progress dialog.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }
    @Override
    public void onClick(View view) {
        // Each branch compares the clicked view by identity. The views are distinct, so at most
        // one branch runs per click.
        if(view ==register_get_password_text){//获取验证码
            getPasswordOnClick();
        }
        if(view ==register_button){//绑定
            RegisterOnclick();
        }
        if (view ==register_user_pro){//跳转至用户协议
            // Opens the agreement page with no extras.
            Intent intent = new Intent(BindPhoneActivity.this, WebViewActivity.class);
            startActivity(intent);
        }
        if (view == register_back){//返回
            finish();
        }
    }
}
