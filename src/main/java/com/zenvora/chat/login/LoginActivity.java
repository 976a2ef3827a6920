/*
 * Entry screen used while the IM client is signed out. If the NIM SDK already reports a signed-in
 * status, it forwards straight to MainActivity and closes. Otherwise it shows two buttons:
 * register and WeChat sign-in. WeChat sign-in sends an auth request through the WeChat open SDK
 * and leaves a progress dialog open; the reply is handled outside this class, so this class
 * dismisses the dialog only when the request could not be sent.
 */
package com.zenvora.chat.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenvora.chat.R;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.uikit.common.ui.dialog.DialogMaker;
import com.zenvora.chat.wxapi.WXEntryActivity;

/**
 * The sign-in screen: the app's launcher while nobody is signed in. It leads to register and to
 * WeChat sign-in, whose answer comes back to WXEntryActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK lets callers pass a context that is not an Activity, such as the application
        // context, without startActivity throwing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView so a signed-in user never sees the sign-in layout; the
        // return skips the listener setup once finish has been called.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            MainActivity.start(this, null);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_wx).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_register) {
            startActivity(new Intent(this, RegisterActivity.class));
        } else if (v.getId() == R.id.login_wx) {
            DialogMaker.showProgressDialog(this, null, getString(R.string.account_wx_login), true, null);
            IWXAPI api = WXAPIFactory.createWXAPI(this, WXEntryActivity.APP_ID, true);
            api.registerApp(WXEntryActivity.APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            // sendReq returns false when the request could not be handed to WeChat; in that case
            // the progress dialog shown above is closed here and a toast explains why.
            if (!api.sendReq(req)) {
                DialogMaker.dismissProgressDialog();
                Toast.makeText(this, R.string.account_wx_not_sent, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
