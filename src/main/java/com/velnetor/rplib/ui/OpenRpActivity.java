/*
 * Shows an envelope before it is opened and lets the user open it. start stores the grab callback
 * in a static field and passes the model and ids as extras; initData reads them and draws the
 * current state. Tapping open disables the button, starts the flip animation and calls
 * grabEnvelope. On a success code the callback receives a GrabRpBean; a grabbed envelope then
 * moves to RpDetailActivity, and any other status redraws this screen.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.bean.GrabRpBean;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.RpInfoModel;
import com.velnetor.rplib.utils.FlipAnimation;
import com.velnetor.rplib.utils.callback.GrabRpCallBack;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;

/**
 * 拆红包界面：状态 2 已过期，3 已领完，其他可拆
 */
public class OpenRpActivity extends BaseActivity {
    /** 回调不能放进 Intent，和 TransDetailActivity 一样静态保存 */
    private static GrabRpCallBack grabCallBack;
    private RpInfoModel rpInfo;
    private String envelopeId;
    private int type;
    private View openView;
    private TextView tipView;

    /**
     * Each start overwrites the static callback, so opening a second screen replaces the first
     * screen's callback.
     */
    public static void start(Activity activity, GrabRpCallBack callBack, RpInfoModel model, String userId, String thirdToken, String envelopeId, int type) {
        grabCallBack = callBack;
        Intent intent = new Intent(activity, OpenRpActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("thirdToken", thirdToken);
        intent.putExtra("rpInfo", model);
        intent.putExtra("envelopeId", envelopeId);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_open_rp;
    }

    @Override
    public void initView() {
        openView = findViewById(R.id.iv_open_rp);
        tipView = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    public void initListener() {
        openView.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_look_others).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // rpInfo must come from start's extras, because sendUserName is read from it right after.
        rpInfo = (RpInfoModel) bundle.getSerializable("rpInfo");
        envelopeId = bundle.getString("envelopeId");
        type = bundle.getInt("type");
        ((TextView) findViewById(R.id.tv_name)).setText(String.format(getString(R.string.who_rp), rpInfo.sendUserName));
        showState(rpInfo);
    }

    private void showState(RpInfoModel model) {
        TextView sendView = (TextView) findViewById(R.id.tv_send_rp);
        // Status 2 or 3 hides the open and send views. Status 2 shows the expired text and status
        // 3 the none-left text.
        if (model.envelopeStatus == 2 || model.envelopeStatus == 3) {
            openView.setVisibility(View.GONE);
            sendView.setVisibility(View.GONE);
            tipView.setText(getString(model.envelopeStatus == 2 ? R.string.rp_expire : R.string.no_rp));
            // The look-others link is shown only for type 0.
            findViewById(R.id.tv_look_others).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        } else {
            // Any other status keeps the open button and shows the envelope's summary as the tip.
            sendView.setText(getString(R.string.rp_no_grab_tip));
            tipView.setText(model.summary);
        }
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.tv_look_others) {
            RpDetailActivity.startWithInfo(context, type, rpInfo, userid, thirdToken, envelopeId);
            finish();
        } else if (id == R.id.iv_open_rp) {
            // Disabling the button first stops a second tap from sending another grab while the
            // request is still pending.
            openView.setClickable(false);
            openView.startAnimation(new FlipAnimation());
            HttpManager.grabEnvelope(context, userid, thirdToken, type, envelopeId, username, usericon, new OkHttpModelCallBack<RpInfoModel>() {
                @Override
                public void onSuccess(RpInfoModel model) {
                    openView.clearAnimation();
                    // The button is re-enabled on both outcomes, so a refused or failed grab can
                    // be tried again.
                    openView.setClickable(true);
                    if (!model.isSuccess()) {
                        ToastUtil.showToast(context, model.respmsg);
                        return;
                    }
                    // After a grab, status 1 means this user got money. Any other status counts as
                    // not grabbed.
                    boolean grabbed = model.envelopeStatus == 1;
                    // The callback runs before any navigation, for every success code, including
                    // results that were not grabbed.
                    if (grabCallBack != null) {
                        grabCallBack.grabRpResult(new GrabRpBean(model.hasLeft, model.total, model.totalMoney, model.grabMoney,
                                model.envelopeStatus, grabbed));
                    }
                    // Storing the new model means the look-others link opens the detail screen
                    // with the latest data.
                    rpInfo = model;
                    if (grabbed) {
                        RpDetailActivity.startWithInfo(context, type, model, userid, thirdToken, envelopeId);
                        finish();
                    } else {
                        showState(model);
                    }
                }

                @Override
                public void onFail(String msg) {
                    openView.clearAnimation();
                    openView.setClickable(true);
                    // The server's message is replaced with a fixed network error text.
                    ToastUtil.showToast(context, getString(R.string.network_error));
                }
            });
        }
    }
}
