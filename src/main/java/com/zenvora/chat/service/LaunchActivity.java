/*
 * Looks up the calling app's share info, then sends the incoming share on to the right screen.
 * onCreate reads appId and scene from the extras and runs checkAppidAsyncTask, which posts the
 * appId with an MD5 signature and fills app_name, icon_a and icon_b from the response. On success
 * onIntent runs; on failure the launch layout with its return button is shown. onIntent sends
 * users who are not logged in to login. Otherwise, once app_name is set and the intent carries an
 * appId, it adds the app info to the extras, parses them with fromBundle and opens ShareActivity.
 * onNewIntent swaps in the new intent and runs onIntent again.
 */
package com.zenvora.chat.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.HttpUtils;
import com.zenvora.chat.Util.RxTool;
import com.zenvora.chat.common.util.sys.SysInfoUtil;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.main.activity.MainActivity;
import com.zenvora.chat.main.activity.ShareActivity;
import com.zenvora.chat.uikit.common.activity.UI;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends UI {

    private static final String TAG = "LaunchActivity";
    //授权码
    private String appId;
    //分享类型
    private String share_type;
    //标题
    private String title;
    //图片数据
    private byte[] share_img;
    //内容
    private String share_text;

    /**
     * Read from the cj_object_msg_sence extra; getInt gives 0 when the extra is absent.
     */
    private int scene;

    /**
     * Raw response body, written on the background thread; null makes the task report false.
     */
    private String m_result;

    /**
     * Filled from the response's data object; onIntent forwards nothing while app_name is empty.
     */
    private String app_name;
    private String icon_a;
    private String icon_b;

    /**
     * 启动MainActivity
     */
    public static void start(Context context, Bundle extras) {
        // Opens MainActivity with the given extras, copied only when non-null.
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        layout_launch = findViewById(R.id.layout_launch);
        Intent intent = getIntent();
        // An empty Bundle as fallback makes the reads below give null and 0 instead of failing on
        // a null.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        appId = bundle.getString("appId");
        scene = bundle.getInt("cj_object_msg_sence");

        Log.i(TAG, "onIntent: 执行了这里。3");

        // The thread only posts back to the UI thread, so execute is called on the main thread as
        // AsyncTask requires; the network work itself runs in doInBackground.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LaunchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "onIntent: 执行了这里。1");
                        new checkAppidAsyncTask().execute();
                    }
                });
            }
        });
        thread.start();
        Log.i(TAG, "onIntent: 执行了这里。4");

        // The return button just closes the activity; the user sees it only after a failed lookup
        // makes the layout visible.
        bt_return = findViewById(R.id.bt_return);
        bt_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because onIntent reads getIntent and must see the new extras.
        setIntent(intent);
        onIntent();
    }

    private void onIntent() {

        Intent intent = getIntent();
        // 未登录状态
        if (TextUtils.isEmpty(DemoCache.getAccount())) {
            // 如果被后台触发了，直接退出即可
            if (!SysInfoUtil.stackResumed(this)) {
                // 进入登录界面
                LoginActivity.start(this, intent.getExtras());
            }
            // Finishes in both cases, so the user lands on the login screen or nothing is left
            // open.
            finish();
        } else {
            if (intent != null) {
                // An empty app_name means the lookup has not filled the app info, so nothing is
                // launched; this can happen when onNewIntent runs before the task is done.
                if (TextUtils.isEmpty(app_name)) {
                    Log.i(TAG, "onIntent: 执行了这里。2");
                } else {
                    // Sharing goes ahead only when the current intent's extras carry a non-empty
                    // appId.
                    if (intent != null && intent.getExtras() != null && !TextUtils.isEmpty(intent.getStringExtra("appId"))) {
                        Bundle bundle = intent.getExtras();
                        bundle.putString("app_name", app_name);
                        bundle.putString("icon_a", icon_a);
                        bundle.putString("icon_b", icon_b);
                        share_type = intent.getStringExtra("share_type");
                        // scene and appId are the values read in onCreate, not taken from a later
                        // intent.
                        if (scene != 0 && TextUtils.isEmpty(appId)) {
                            Toast.makeText(this, "not share session", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // fromBundle stores the title and the payload chosen by share_type. After
                        // that the bundle, with app_name and icons added, goes to ShareActivity.
                        fromBundle(bundle);
                        ShareActivity.start(this, bundle);
                        LaunchActivity.this.finish();
                    }
                }
            }

        }
        if (intent == null) {
            MainActivity.start(this, null);
            LaunchActivity.this.finish();
        }
    }

    /**
     * Branches on share_type: t_text reads text_content, t_image reads the image_image_data bytes,
     * and t_game reads nothing. An empty string or any other value, null included, only shows a
     * toast.
     */
    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            this.title = bundle.getString("cj_object_title");
            if ("".equals(share_type)) {
                Toast.makeText(this, "share type error", Toast.LENGTH_SHORT).show();
            } else if ("t_text".equals(share_type)) {
                this.share_text = bundle.getString("text_content");
            } else if ("t_image".equals(share_type)) {
                //解析 bundle
                this.share_img = bundle.getByteArray("image_image_data");
            } else if ("t_game".equals(share_type)) {
                // 游戏分享无需解析内容
            } else {
                Toast.makeText(this, "share params error", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * True only when both the stored account and token are non-empty; the log shows only whether
     * the token is empty, not its value.
     */
    private boolean canAutoLogin() {
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        Log.i(TAG, "get local sdk token, empty =" + TextUtils.isEmpty(token));
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    /**
     * Returns true when a body arrived and parsed without a JSON error. The fields it fills are
     * read later by onIntent on the UI thread.
     */
    class checkAppidAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String url = "https://api.example/g1/share/app/get";
            JSONObject jsonObject = new JSONObject();
            try {
                // appId may be null; JSONObject.put with a null value removes the key, which
                // leaves the body as {}.
                jsonObject.put("app_key", appId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "网络请求参数：" + jsonObject.toString());

            String solt = "YOUR_SHARE_SALT";//盐
            // The hashed text is app_key= plus appId, then &solt= plus the salt; for appId abc it
            // begins app_key=abc&solt=.
            String sign = "app_key=" + appId + "&solt=" + solt;//签名
            String Md5_sign = RxTool.Md5(sign);//Md5校验
            m_result = HttpUtils.RequestHttpPost4Share(url, jsonObject.toString(), Md5_sign);
            Log.i(TAG, "网络请求结果：" + m_result);

            if (m_result != null) {
                try {
                    JSONObject jsonObject2 = new JSONObject(m_result);
                    // An empty object skips parsing but still counts as success, since the end
                    // check only tests for a non-null body.
                    if (jsonObject2.length() > 0) {
                        // A missing errno throws JSONException, which the catch turns into false;
                        // an empty errno also returns false.
                        String errnoText = jsonObject2.getString("errno");
                        if (TextUtils.isEmpty(errnoText)) {
                            return false;
                        } else {
                            // getJSONObject throws when data is absent rather than returning null,
                            // so a missing data object also ends in the catch.
                            if(jsonObject2.getJSONObject("data") != null) {
                                app_name = jsonObject2.getJSONObject("data").getString("app_name");
                                icon_a = jsonObject2.getJSONObject("data").getString("icon_a");
                                icon_b = jsonObject2.getJSONObject("data").getString("icon_b");
                            }
                            Log.i(TAG, "app_name: " + app_name);
                            Log.i(TAG, "icon_a: " + icon_a);
                            Log.i(TAG, "icon_b: " + icon_b);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            // With a parsed body this reports success even if app_name stayed empty, and onIntent
            // then does nothing.
            return m_result != null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Success goes on to onIntent; failure shows the launch layout so the user can go
            // back.
            if (aBoolean) {
                onIntent();
            } else {
                layout_launch.setVisibility(View.VISIBLE);
            }
        }

    }

    RelativeLayout layout_launch;
    Button bt_return;
}
