/*
 * Receives WeChat Open SDK callbacks for a login authorization and turns the returned code into an
 * app session. onCreate passes the launching intent to the SDK, which dispatches to onReq or
 * onResp. A successful auth makes onResp store the code, and GetAccessToken then posts it to the
 * app server on a worker thread. The outcome reaches the main thread as a Handler message: what 0
 * logs in through NimUIKit with the saved account and token, 1 opens phone binding, and -1 shows
 * an error toast.
 */
package com.zenvora.chat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.HttpUtils;
import com.zenvora.chat.Util.JsonUtil;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.config.DemoServers;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.login.BindPhoneActivity;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.common.ui.dialog.DialogMaker;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    public static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Static, so each new instance's onCreate replaces the handle.
     */
    private static IWXAPI iwxapi;
    /**
     * Pending NimUIKit login future; onLoginDone clears it when any of the three login callbacks
     * fires.
     */
    private AbortableFuture<LoginInfo> loginRequest;

    /**
     * Built with the no-argument constructor during activity construction on the main thread, so
     * it binds to that Looper and lets the worker thread in GetAccessToken hand results to UI
     * code.
     */
    public Handler WXEntryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    Log.d("accid===", Preferences.getUserAccount());
                    // Account and token are read back from Preferences, where the worker thread
                    // saved them just before posting what 0.
                    login(Preferences.getUserToken(), Preferences.getUserAccount());
                    break;
                case 1:
                    DialogMaker.dismissProgressDialog();
                    // The new activity still starts after finish, because finish only schedules
                    // this one to close.
                    finish();
                    startActivity(new Intent(WXEntryActivity.this, BindPhoneActivity.class));
                    break;
                case -1:
                    DialogMaker.dismissProgressDialog();
                    // msg.obj is non-null here because every -1 message sent from GetAccessToken
                    // sets it first.
                    String errmsg = msg.obj.toString();
                    Toast.makeText(WXEntryActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates the SDK handle for APP_ID; handleIntent then parses the launching intent and
        // calls back onReq or onResp with this activity as handler.
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID);
        try {
            iwxapi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finish is requested right after dispatch, so the activity shows no screen of its own;
        // work started from onResp carries on through WXEntryHandler.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("ShangRaoMJLog", "onReq: ");
        finish();
    }

    /**
     * Posts the WeChat authorization code to the app server on a background thread. Null or empty
     * replies and malformed JSON are reported to the UI as a login error (code -1).
     */
    public void GetAccessToken(final String strCode){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = DemoServers.ZZServer()+"/g2/login/wx";
                String result = HttpUtils.RequestHttpPost(url, JsonUtil.Report_Code(strCode));
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject json = new JSONObject(result);

                        // errno is read as a string and compared with "0" and "1"; org.json also
                        // coerces a numeric errno, so 0 in the reply gives "0". Any other value
                        // goes to the errmsg branch.
                        String errno = json.getString("errno");
                        if (errno.equals("0")) {
                            // data is fetched as a string and parsed again, which works whether
                            // the reply nests an object or a string holding one.
                            String data = json.getString("data");
                            JSONObject json_data = new JSONObject(data);
                            String accid = json_data.getString("accid");
                            String token = json_data.getString("token");
                            // 保存登录信息
                            Preferences.saveUserAccount(accid);
                            Preferences.saveUserToken(token);
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message m = new Message();
                            m.what = 0;
                            WXEntryHandler.sendMessage(m);
                        }else if(errno.equals("1")){
                            String data = json.getString("data");
                            JSONObject json_data = new JSONObject(data);
                            String head_img = json_data.getString("head_img");
                            String nick_name = json_data.getString("nick_name");
                            String union_id = json_data.getString("union_id");
                            Preferences.saveHead_Img(head_img);
                            Preferences.saveNick_Name(nick_name);
                            Preferences.saveUnion_Id(union_id);
                            Message m = new Message();
                            m.what = 1;
                            WXEntryHandler.sendMessage(m);
                        }else{
                            // A missing errmsg key is caught here and nothing is posted; an empty
                            // errmsg also posts nothing, so the progress dialog stays open.
                            try {
                                String errmsg = json.getString("errmsg");
                                Message m = new Message();
                                m.what = -1;
                                if(!errmsg.equals("")){
                                    m.obj = errmsg;
                                    WXEntryHandler.sendMessage(m);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message m = new Message();
                        m.what = -1;
                        m.obj = getString(R.string.login_exception);
                        WXEntryHandler.sendMessage(m);
                    }
                } else {
                    Message m = new Message();
                    m.what = -1;
                    m.obj = getString(R.string.login_exception);
                    WXEntryHandler.sendMessage(m);
                }
            }
        }).start();

    }
    /**
     * Parameters arrive as token then accid, but LoginInfo takes the account first. Each callback
     * ends the attempt through onLoginDone; only onSuccess records the session through DemoCache
     * and Util and opens MainActivity.
     */
    private void login(final String token, final String accid) {
        // 登录
        loginRequest = NimUIKit.login(new LoginInfo(accid, token), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // The dialog is closed and the future cleared before the session is saved and
                // navigation starts.
                onLoginDone();
                DemoCache.setAccount(accid);
                Util.saveLoginInfo(accid,token);
                Util.initNotificationConfig();
                Util.saveCJ(accid);
                Util.saveAvatar(accid);
                Util.savePhone(accid);
                MainActivity.start(WXEntryActivity.this, null);
                finish();
            }
            @Override
            public void onFailed(int code) {
                Log.d("cuowu", ""+code);
                onLoginDone();
                // Codes 302 and 404 get the localized login_failed text; any other code shows the
                // fixed prefix plus the number, so code 500 ends the toast with 500.
                if (code==302||code==404){
                    Toast.makeText(WXEntryActivity.this,R.string.login_failed,Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(WXEntryActivity.this, "登录失败: " + code, Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onException(Throwable exception) {
                Toast.makeText(WXEntryActivity.this, R.string.login_exception, Toast.LENGTH_LONG).show();
                onLoginDone();
            }
        });
    }
    /**
     * Shared end step of every login callback: drops the future reference and closes the progress
     * dialog.
     */
    private void onLoginDone() {
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }
    @Override
    public void onResp(BaseResp baseResp) {
        // Only COMMAND_SENDAUTH responses are handled; other response types do nothing.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                Log.d("errCode===", baseResp.errCode+"");
                // ERR_OK starts the server exchange, ERR_USER_CANCEL only closes the progress
                // dialog, and any other error code leaves the dialog as it is.
                switch (baseResp.errCode) {

                    case BaseResp.ErrCode.ERR_OK: //允许
                        // This is WeChat's authorization code. It is kept in
                        // DemoCache.wxAuthCode and sent to the server.
                        String  code = ((SendAuth.Resp) baseResp).code;
                        Log.d("token==", code);
                        DemoCache.wxAuthCode = code;
                        GetAccessToken(DemoCache.wxAuthCode);
                        break;

                    case BaseResp.ErrCode.ERR_USER_CANCEL://拒绝
                        DialogMaker.dismissProgressDialog();
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
