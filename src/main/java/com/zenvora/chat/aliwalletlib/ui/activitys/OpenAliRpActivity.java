/*
 * Shows an unopened red packet: the sender's avatar and name, the packet's message and an open
 * button, with the packet taken from the launch intent. Tapping open checks the network and sends
 * a receive request by the packet's order number for the current user. It reports the outcome
 * through a static callback that enterOpenAliRpPage saves before launch. Timed-out packets hide
 * the open button up front. A grab with no result shows that the packets are gone and offers a
 * link to the detail page, which a successful grab also opens. Close and back both leave with a
 * fade-out.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.tools.fragment.DialogDisplay;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.GrabAliRpResult;
import com.zenvora.chat.aliwalletlib.beans.RedPackageData;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.redpackage.GrabAliRpBean;
import com.zenvora.chat.aliwalletlib.redpackage.GrabAliRpCallBack;
import com.zenvora.chat.aliwalletlib.redpackage.NS_ENUM;
import com.zenvora.chat.aliwalletlib.utils.NetworkUtil;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.SimpleCallback;
import com.zenvora.chat.uikit.common.ui.imageview.HeadImageView;

public class OpenAliRpActivity extends FragmentActivity implements View.OnClickListener {

    private HeadImageView ivHeader;
    private TextView tvName;
    private View tvLookOthers;
    private ImageView ivOpenRp;
    private TextView tvNoRp;
    private RedPackageData.RedPackageInfo rpInfo;
    /**
     * Static, so it outlives this activity and is shared by every instance; enterOpenAliRpPage
     * overwrites it on each launch, and it may be null, which each use checks.
     */
    private static GrabAliRpCallBack mGrabAliRpCallBack;

    /**
     * Saves the callback and packs the user id, envelope id and packet info into the extras;
     * only "red_package_info" is read back by this screen.
     */
    public static void enterOpenAliRpPage(Activity activity,GrabAliRpCallBack callBack, String userId, String envelopeId, RedPackageData.RedPackageInfo redPackageInfo) {
        mGrabAliRpCallBack = callBack;
        Intent intent = new Intent(activity, OpenAliRpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("envelopeId", envelopeId);
        bundle.putSerializable("red_package_info", redPackageInfo);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_ali_rp);

        initView();
        initData();
    }

    private void initData() {
        // getExtras() is non-null when launched through enterOpenAliRpPage; if the packet extra is
        // missing, rpInfo stays null and the screen keeps its layout defaults.
        rpInfo = (RedPackageData.RedPackageInfo) getIntent().getExtras().getSerializable("red_package_info");
        if (rpInfo != null) {
            ivHeader.loadBuddyAvatar(rpInfo.getAccid());
            // The packet's name replaces the message text only when it is non-empty.
            if (!TextUtils.isEmpty(rpInfo.getPacket_name()))
            tvNoRp.setText(rpInfo.getPacket_name());
            // A cached user fills the name at once; otherwise the name is filled when the async
            // lookup answers, even on failure, and updateUserInfoView then leaves the name
            // unchanged if there is still no info.
            if (NimUIKit.getUserInfoProvider().getUserInfo(rpInfo.getAccid()) != null) {
                updateUserInfoView();
            } else {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(rpInfo.getAccid(), new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        updateUserInfoView();
                    }
                });
            }
            // The receive status is compared with a string resource; on a match the open button
            // and send link are hidden and the message is replaced, overriding any packet name set
            // above.
            if (getString(R.string.redpackage_timeout).equals(rpInfo.getReceive_status())){//超时
                ivOpenRp.setVisibility(View.INVISIBLE);
                tvNoRp.setText("该红包已超过24小时。如已领取,可在我的红包中查看");
                findViewById(R.id.tv_send_rp).setVisibility(View.GONE);
            }
        }
    }

    private void updateUserInfoView() {
        // A contact alias takes precedence over the user's own nickname; if neither is set, the
        // name view is left unchanged.
        NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(rpInfo.getAccid());
        String alias = NimUIKit.getContactProvider().getAlias(rpInfo.getAccid());
        if (!TextUtils.isEmpty(alias))
            tvName.setText(alias);
        else
            setNickName(userInfo);
    }

    private void setNickName(NimUserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getName()))
            tvName.setText(userInfo.getName());
    }

    private void initView() {
        ivOpenRp = findViewById(R.id.iv_open_rp);
        ivOpenRp.setVisibility(View.VISIBLE);
        ivOpenRp.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        tvNoRp = findViewById(R.id.tv_no_rp);
        ivHeader = findViewById(R.id.iv_header);
        tvName = findViewById(R.id.tv_name);
        tvLookOthers = findViewById(R.id.tv_look_others);
        tvLookOthers.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            finishPage();
        } else if (id == R.id.iv_open_rp) {
            grabAliRp();
        } else if (id == R.id.tv_look_others && rpInfo != null) {
            AliRpDetailActivity.enterAliRpDetailPage(this, rpInfo.getOut_order_no());
            finish();
        }
    }

    private void grabAliRp() {
        // Offline, only a toast is shown; with a null rpInfo nothing happens at all.
        if (!NetworkUtil.isNetAvailable(OpenAliRpActivity.this)) {
            Toast.makeText(OpenAliRpActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
        } else if (rpInfo != null) {
            DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading),
                    null, false);
            RedPackageManager.receiveRedPackage(rpInfo.getOut_order_no(), PreferencesUtil.getUserAccount(), new RedPackageManager.OnGrabAlipayRpInfoCallback() {
                @Override
                public void onCallback(GrabAliRpResult.GrabAliRpInfo grabAliRpInfo) {
                    DialogDisplay.getInstance().dialogCloseLoading(OpenAliRpActivity.this);
                    // A null result is treated as "all packets taken": the open button is hidden
                    // and the look-others link is shown. The callback then reports the packet as
                    // gone (not as grabbed), with the packet's own amount.
                    if (grabAliRpInfo == null) {
                        findViewById(R.id.tv_send_rp).setVisibility(View.GONE);
                        tvNoRp.setText("手慢了，红包派完了");
                        tvLookOthers.setVisibility(View.VISIBLE);
                        ivOpenRp.setVisibility(View.INVISIBLE);
                        if (mGrabAliRpCallBack != null && rpInfo != null) {
                            GrabAliRpBean grabAliRpBean = new GrabAliRpBean(0, 1, rpInfo.getAmount(), rpInfo.getAmount(), NS_ENUM.RedPacketStatusNull, false);
                            mGrabAliRpCallBack.grabRpResult(grabAliRpBean);
                        }
                    } else {
                        // With a callback registered, the grab is reported as received with the
                        // returned amount, then the detail page for this order opens and this
                        // screen finishes; without one, the screen stays open after the loading
                        // dialog closes.
                        if (mGrabAliRpCallBack != null) {
                            GrabAliRpBean grabAliRpBean = new GrabAliRpBean(0, 1, grabAliRpInfo.getAmount(), grabAliRpInfo.getAmount(), NS_ENUM.RedPacketStatusGet, true);
                            mGrabAliRpCallBack.grabRpResult(grabAliRpBean);
                            AliRpDetailActivity.enterAliRpDetailPage(OpenAliRpActivity.this, rpInfo.getOut_order_no());
                            finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same exit as the close button, fade included.
        finishPage();
    }

    private void finishPage() {
        // Enter animation 0 means no animation for the screen underneath while this screen fades
        // out; calling this right after finish applies it to this exit.
        finish();
        overridePendingTransition(0, R.anim.jrmf_rp_fade_out);
    }
}
