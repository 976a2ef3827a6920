/*
 * Registers a user by phone number and SMS verification code, then logs the new account in and
 * opens MainActivity. Asking for a code posts the trimmed phone number from a worker thread and
 * starts a 60-second countdown that keeps the code button disabled. Submitting posts the phone and
 * the code, and the reply is parsed on that worker thread. Worker threads report back through
 * RegisterHandler (what 0 shows an error and resets the countdown, what 1 only resets it) or
 * through runOnUiThread. A server errno of "0" hands the returned accid and token to login, and
 * countDownTimer is the state that the request path, the handler and onDestroy all share.
 */
package com.zenvora.chat.login;

import android.content.Context;
import android.content.DialogInterface;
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
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.common.activity.UI;
import com.zenvora.chat.uikit.common.ui.dialog.DialogMaker;
import com.zenvora.chat.uikit.common.ui.widget.ClearableEditTextWithIcon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面，注册成功后登录并进入MainActivity
 */
public class RegisterActivity extends UI implements View.OnClickListener  {

    private ClearableEditTextWithIcon registerAccountEdit;//手机号edit

    private ClearableEditTextWithIcon registerPasswordEdit;//验证码edit

    private TextView register_get_password_text;//获取验证码text

    private TextView register_user_pro; //用户与隐私协议

    private Button register_button;//注册button

    private ImageView register_back;//返回

    /**
     * Future returned by NimUIKit.login; it is set when a login starts and set back to null by
     * onLoginDone on every outcome.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Latest code-request countdown; it stays null until the first valid code request, and is
     * reset early by RegisterHandler or cancelled in onDestroy.
     */
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        Util.setStatusBarTintColor(RegisterActivity.this);
        initView();
        // Focuses the phone field and raises the keyboard right after the views are bound, so
        // initView must run first.
        KeyboardUtil.popInputMethod(registerAccountEdit);
    }

    // 点击edittext以外的位置自动将键盘收起的代码如下：
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isDispatch = false;

        // Only ACTION_DOWN runs the keyboard check and the Activity's normal dispatch; every other
        // action goes straight to the window and then to onTouchEvent.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                // The keyboard is hidden when the touch starts outside the focused field, and the
                // touch is still dispatched afterwards, so the tapped view receives it.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    assert v != null;
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            isDispatch = super.dispatchTouchEvent(ev);
        }else {
            isDispatch = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }

        return isDispatch;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window; a null or non-EditText focus returns false.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isShouldHide = false;

        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };

            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // Strict comparisons treat the border as outside: for a field at left 40 and top 200
            // that is 600 wide and 120 high, x must satisfy 40 < x < 640, so a touch at x 640
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击在输入框内，保留键盘
            } else {isShouldHide = true;}
        }
        return isShouldHide;
    }

    private void  initView(){
        registerAccountEdit = findView(R.id.edit_register_account);
        registerPasswordEdit = findView(R.id.edit_register_password);

        register_get_password_text = findView(R.id.register_get_password_text);
        register_button = findView(R.id.register_button);
        // This activity is the single click listener, and onClick routes each click by comparing
        // the clicked view with these fields.
        register_get_password_text.setOnClickListener(this);
        register_button.setOnClickListener(this);

        register_user_pro = findView(R.id.register_user_pro);
        register_user_pro.setOnClickListener(this);
        register_back = findView(R.id.register_back);
        register_back.setOnClickListener(this);
    }

    // 判断是否是手机号码
    private boolean isCellphone(){
        // The number is valid only when the trimmed text is non-empty and Util.isCellphone accepts
        // it; surrounding spaces are ignored.
        if(
                registerAccountEdit.getText().toString()==null
                        || registerAccountEdit.getText().toString().trim().equals("")
                        ||!Util.isCellphone(registerAccountEdit.getText().toString().trim())){
            return false;
        }
        return true;
    }

    private void getPasswordOnClick(){
        // vailRegister validates again and sends the request itself, so an invalid number shows
        // its toast there, and this method then just returns without starting a countdown.
        vailRegister();
        if(!isCellphone())
            return;
        // The button stays disabled until the countdown finishes or RegisterHandler resets it,
        // which blocks a second request in that time; a failed send does not re-enable it.
        register_get_password_text.setEnabled(false);
        register_get_password_text.setText("60s重新获取");
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds by integer division, e.g. 59400 ms left shows 59.
                register_get_password_text.setText(millisUntilFinished / 1000 + "s重新获取");
            }

            public void onFinish() {
                register_get_password_text.setText("获取验证码");
                register_get_password_text.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    // 发送验证码并提示是否发送成功
    private void vailRegister(){
        if(!isCellphone()) {
            Toast.makeText(RegisterActivity.this,"你输入的是一个无效的手机号码",Toast.LENGTH_SHORT).show();
        }else {
            // The POST blocks, so it runs on a new thread, and only the toast and the focus change
            // go back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final  String url = DemoServers.ZZServer() + "/g2/vecode/send";
                    final  String result =  HttpUtils.RequestHttpPost(url, JsonUtil.Report_PhoneNumber(registerAccountEdit.getText().toString().trim()));
                    RegisterActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs a non-empty reply that parses as BaseResponse with
                            // errno "0"; an empty reply, a parse error or any other errno all fall
                            // through to the failure toast.
                            if (!TextUtils.isEmpty(result)) {
                                BaseResponse baseResponse = null;
                                try {
                                    baseResponse = new Gson().fromJson(result, BaseResponse.class);
                                } catch (JsonParseException e) {
                                    e.printStackTrace();
                                }
                                if (baseResponse != null && "0".equals(baseResponse.getErrno())) {
                                    ToastUtil.shortToast(RegisterActivity.this,"验证码发送成功");
                                    // Moves focus and the keyboard to the code field so the user
                                    // can type the received code.
                                    KeyboardUtil.popInputMethod(registerPasswordEdit);
                                    return;
                                }
                            }
                            ToastUtil.shortToast(RegisterActivity.this, "发送失败");
                        }
                    });

                }
            }).start();
        }
    }

    private void RegisterOnclick(){
        if(!isCellphone()) {
            Toast.makeText(RegisterActivity.this,"你输入的是一个无效的手机号码",Toast.LENGTH_SHORT).show();
            return;
        }
        // The code field must be non-empty after trimming; its content is not otherwise checked
        // here.
        if(registerPasswordEdit.getText().toString().trim()==null
                ||registerPasswordEdit.getText().toString().trim().equals("")){
            Toast.makeText(RegisterActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog stays up while the request runs; touches outside do not dismiss it,
        // and a back-key cancel only closes it.
        DialogMaker.showProgressDialog(RegisterActivity.this, null, getString(R.string.registering), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        }).setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final  String url = DemoServers.ZZServer() + "/g2/user/register";
                final  String result =  HttpUtils.RequestHttpPost(url, JsonUtil.Report_PhoneAndVecode(registerAccountEdit.getText().toString().trim(),registerPasswordEdit.getText().toString().trim()));
                // A null or empty reply becomes a what 0 message carrying a generic failure text.
                if(result==null||result.equals("")) {
                    android.os.Message message = new android.os.Message();
                    message.what = 0;
                    message.obj = "注册失败";
                    RegisterHandler.sendMessage(message);
                }else{
                    try {
                        JSONObject json = new JSONObject(result);
                        String errno = json.getString("errno");
                        // ResultInfo runs on this worker thread, so its login call also starts
                        // from here.
                        ResultInfo(errno,json);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON or a missing errno field lands here and reports the same
                        // generic failure.
                        android.os.Message message = new android.os.Message();
                        message.what = 0;
                        message.obj = "注册失败";
                        RegisterHandler.sendMessage(message);
                    }
                }
                // This runs after ResultInfo returns, so on success the dialog is dismissed while
                // login is still pending; onLoginDone dismisses it again when login ends.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogMaker.dismissProgressDialog();
                    }
                });
            }
        }).start();

    }

    /**
     * Handles the register reply on the worker thread: errno "0" resets the countdown and logs in,
     * "-1" reports errmsg, and any other errno sends nothing, so only the dialog closes.
     */
    private void ResultInfo(String errno,JSONObject json) {
        if(errno.equals("0")) { // 注册成功，接着登录
            try {
                Log.d("data===","1111");
                // getString returns data as text whether the server sent an object or a JSON
                // string, and it is parsed again here; a missing token or accid throws and is only
                // logged.
                JSONObject data = new JSONObject(json.getString("data"));
                final String account = registerAccountEdit.getText().toString().trim();

                final String token = data.getString("token");
                final String accid = data.getString("accid");
                android.os.Message message = new android.os.Message();
                message.what = 1;
                // A what 1 message resets the countdown without a toast.
                RegisterHandler.sendMessage(message);

                Thread.sleep(10);
                login(account,token,accid);
                Log.d("Token==","121");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if(errno.equals("-1")){
            try {
                String errmsg  = json.getString("errmsg");
                android.os.Message message = new android.os.Message();
                message.what = 0;
                // An empty errmsg leaves obj null, which the handler shows as an empty toast.
                if(!errmsg.equals(""))
                    message.obj = errmsg;
                RegisterHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The handler is created on the main thread when the fields are initialised, so handleMessage
     * runs there and may touch views even though the messages come from worker threads.
     */
    public Handler RegisterHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    String errmsg = msg.obj != null ? msg.obj.toString() : "";
                    Toast.makeText(RegisterActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                    // Calling onFinish directly restores the label and enables the button at once,
                    // and cancel stops later ticks from overwriting it; both cases reset in the
                    // same way, and case 0 also shows the error text.
                    if(countDownTimer!=null) {
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                        register_get_password_text.setText("获取验证码");
                        register_get_password_text.setEnabled(true);
                    }
                    break;
                case 1:
                    if(countDownTimer!=null){
                        countDownTimer.onFinish();
                        countDownTimer.cancel();
                        register_get_password_text.setText("获取验证码");
                        register_get_password_text.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks do not update the views of a destroyed activity.
        if(countDownTimer!=null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The login uses the server-issued accid and token; the phone number is only stored with the
     * login info on success.
     */
    private void login( String account, final String token, final String accid) {
        loginRequest = NimUIKit.login(new LoginInfo(accid, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                onLoginDone();
                DemoCache.setAccount(accid);
                // 保存登录信息
                Util.saveLoginInfo(accid, token, account);
                Util.saveCJ(accid);
                Util.saveAvatar(accid);
                // 初始化消息提醒
                Util.initNotificationConfig();
                // 进入主界面
                MainActivity.start(RegisterActivity.this, null);
                finish();
            }

            @Override
            public void onFailed(int code) {
                Log.d("cuowu",""+code);
                onLoginDone();
                // Codes 302 and 404 show the generic login-failed string; any other code is shown
                // with its number.
                if (code == 302 || code == 404) {
                    Toast.makeText(RegisterActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(RegisterActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onException(Throwable exception) {
                Toast.makeText(RegisterActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
                onLoginDone();
            }
        });
    }

    /**
     * Shared end of every login outcome: it forgets the pending request and closes the progress
     * dialog.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so each listened view matches at most one branch.
        if(view == register_get_password_text ){
            getPasswordOnClick();
        }
        if(view == register_button){
            RegisterOnclick();
        }
        if(view == register_user_pro){
            Intent intent = new Intent( this,WebViewActivity.class);
            startActivity(intent);
        }
        if(view == register_back){
            this.finish();

        }
    }
}
