/*
 * Runs the Alipay authorization flow and then binds the resulting Alipay IDs to the current
 * account on the server. onCreate reads the target ID and server-made signature from the
 * "authen_info" extra. Tapping the confirm button calls the Alipay AuthTask on an RxJava io
 * thread. When the status is "9000", it posts the returned open ID, user ID and stored account to
 * the bind endpoint and copies the server's errno onto the AuthResult. The main-thread subscriber
 * closes the loading dialog and either leaves the page, opening the wallet page unless told not
 * to, or shows a toast for the failure.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.LogUtil;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.AuthResult;
import com.zenvora.chat.aliwalletlib.beans.BaseResult;
import com.zenvora.chat.aliwalletlib.beans.CheckAuthendAliData;
import com.zenvora.chat.aliwalletlib.http.SignUtils;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.aliwalletlib.utils.NetworkUtil;
import com.zenvora.chat.aliwalletlib.utils.OrderInfoUtil2_0;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;
import com.zenvora.chat.aliwalletlib.utils.ToastUtil;
import com.zenvora.chat.aliwalletlib.utils.UtilHttp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝授权绑定页面
 */
public class AliAuthActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag for the bind request body and the raw server response.
     */
    private static final String TAG = "AliAuthActivity";

    /**
     * Holds the target ID and the signature for the auth string; set in onCreate and read on the
     * io thread during authorization.
     */
    private CheckAuthendAliData.DataBean authenInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_auth);
        BarUtils.setColorNoTranslucent(this, getResources().getColor(R.color.color_titlebar_bg));
        // A missing extra gives null, which the check below turns into a failure toast and
        // finish().
        authenInfo = (CheckAuthendAliData.DataBean) getIntent().getSerializableExtra("authen_info");
        if (authenInfo == null) {
            Toast.makeText(this, "支付宝授权失败", Toast.LENGTH_SHORT).show();
            finish();
        }
        initView();
    }

    /**
     * Wires the back icon, the tv_sure text and the confirm button to onClick; this class is the
     * single listener for all three.
     */
    private void initView() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("支付宝授权");
        TextView tvHelp = findViewById(R.id.tv_sure);
        tvHelp.setOnClickListener(this);
        findViewById(R.id.iv_left_back).setOnClickListener(this);
        findViewById(R.id.btn_sure_auth).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left_back) {
            finish();
        } else if (v.getId() == R.id.btn_sure_auth) {
            // The network check runs before the loading dialog appears, so an offline tap only
            // shows a toast.
            if (!NetworkUtil.isNetAvailable(this)) {
                Toast.makeText(this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            } else {
                // Both the success and the error consumer close this dialog.
                DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), null);
                // just(0) only starts the chain and its value is ignored; authV2 and the HTTP post
                // both block, so subscribeOn(io) keeps them off the main thread.
                Observable.just(0).subscribeOn(Schedulers.io())
                        .map(new Function<Integer, AuthResult>() {
                            @Override
                            public AuthResult apply(@NonNull Integer integer) throws Exception {
                                // APPID 替换成签约的 APPID
                                String appId = "YOUR_ALIPAY_APP_ID";
                                // PID 替换成 签约的 PID
                                String pid = "YOUR_ALIPAY_PID";
                                String targetId = authenInfo.getTarget_id();
                                // Only the unsigned parameter string is built locally; the
                                // signature comes ready-made from the server in authenInfo.
                                Map<String, String> map = OrderInfoUtil2_0.buildAuthInfoMap(appId, pid, targetId, true);
                                String info = OrderInfoUtil2_0.buildOrderParam(map);
                                String sign = authenInfo.getSign();
                                // The signature is URL-encoded as UTF-8 so it survives as a query
                                // value; for example "ab+c=" becomes "ab%2Bc%3D".
                                sign = URLEncoder.encode(sign, "UTF-8");
                                final String authInfo = info + "&sign=" + sign;
                                // Blocks until the user finishes or leaves the Alipay screen and
                                // returns the raw result map.
                                Map<String, String> result = new AuthTask(AliAuthActivity.this).authV2(authInfo, true);
                                AuthResult authResult = new AuthResult(result, true);
                                // Binding is attempted only for "9000"; any other status is
                                // returned unchanged and turned into a toast on the main thread.
                                if (authResult != null && TextUtils.equals(authResult.getResultStatus(), "9000")) {
                                    JSONObject object = new JSONObject();
                                    object.put("alipay_open_id", authResult.getAlipayOpenId());
                                    object.put("alipay_user_id", authResult.getUserID());
                                    object.put("accid", PreferencesUtil.getUserAccount());
                                    Map<String, String> requestMap = new HashMap<>();
                                    // The JSON body is signed, and the signature travels in
                                    // requestMap under the key "sign" alongside the body.
                                    String signStr = SignUtils.getSign(object);
                                    LogUtil.i(signStr);
                                    requestMap.put("sign", signStr);
                                    String responseString = UtilHttp.RequestHttpPost("https://api.wallet-service.example/g2/alipay/bind", object.toString(), requestMap);
                                    // An empty response, or one Gson parses to null, leaves errno
                                    // as AuthResult already holds it; the subscriber opens the
                                    // wallet only when errno equals "0".
                                    if(!TextUtils.isEmpty(responseString)) {
                                        BaseResult baseResult = new Gson().fromJson(responseString, BaseResult.class);
                                        if(baseResult != null) {
                                            authResult.setErrno(baseResult.getErrno());
                                        }
                                    }
                                    LogUtil.i(TAG, responseString);
                                    LogUtil.i(TAG, object.toString());
                                }
                                // Returned for every status; any exception thrown in this function
                                // goes to the error consumer instead.
                                return authResult;
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AuthResult>() {
                    @Override
                    public void accept(AuthResult authResult) throws Exception {
                        DialogDisplay.getInstance().dialogCloseLoading(AliAuthActivity.this);
                        // A "9000" status still fails here if the server bind did not report errno
                        // "0".
                        if (TextUtils.equals(authResult.getResultStatus(), "9000")) {
                            String errno = authResult.getErrno();
                            if("0".equals(errno)) {
                                // When this extra is true, the wallet page is skipped and the
                                // activity only finishes, returning to the screen that started it.
                                boolean isEnterRedPage = getIntent().getBooleanExtra("is_enter_red_page", false);
                                if(!isEnterRedPage) {
                                    //授权成功
                                    Intent intent = new Intent(AliAuthActivity.this, AliWalletActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }else {
                                ToastUtil.shortToast(AliAuthActivity.this, "授权绑定失败");
                            }
                        } else {
                            // "6001" 为用户取消，不提示
                            if (!authResult.getResultStatus().equals("6001")) {
                                if (authResult.getResultStatus().equals("4000")) {
                                    ToastUtil.shortToast(AliAuthActivity.this, "支付宝异常");
                                } else if (authResult.getResultStatus().equals("6002")) {
                                    ToastUtil.shortToast(AliAuthActivity.this, "网络连接出错");
                                } else {
                                    ToastUtil.shortToast(AliAuthActivity.this, "授权失败");
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Reached on any exception from encoding, JSON, the HTTP call or Gson parsing;
                    // the dialog is closed and a generic failure toast shown.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        DialogDisplay.getInstance().dialogCloseLoading(AliAuthActivity.this);
                        ToastUtil.shortToast(AliAuthActivity.this, "授权失败");
                    }
                });
            }
        } else if (v.getId() == R.id.tv_sure) {
        }
    }
}
