/*
 * Shows one red packet: the sender's avatar, name and blessing, the amount, and either the
 * receiver row or a note that the packet is unclaimed or refunded. Three static entry points start
 * it with an ID, optionally adding a wallet flag or an already loaded RedPackageInfo. onCreate
 * binds the views before initData runs, because refreshInfo writes straight into those fields.
 * initData renders passed-in info directly or fetches the detail by ID under a loading dialog.
 * Display names come from the NIM user info provider, fetched asynchronously when they are not
 * cached.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.tools.fragment.DialogDisplay;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.RedPackageData;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.utils.AliWalletPageEnterUtils;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.aliwalletlib.utils.NetworkUtil;
import com.zenvora.chat.aliwalletlib.utils.ToastUtil;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.SimpleCallback;
import com.zenvora.chat.uikit.common.ui.imageview.HeadImageView;

/**
 * 支付宝红包详情页面
 */
public class AliRpDetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set only when no rpInfo extra was passed, since it is needed just for the fetch.
     */
    private String rpId;
    private HeadImageView ivAvatar;
    private TextView tvBless;
    private TextView tvName;
    private TextView tvLookRpHistory;
    private TextView tvTime;
    private TextView tvRpNum;
    /**
     * Receiver row, shown only when the packet has been received.
     */
    private View rpReceiveItem;
    private TextView tvReName;
    /**
     * Amount at the top of the page.
     */
    private TextView tvRecAmount;
    /**
     * Amount inside the receiver row.
     */
    private TextView tvReAmount;

    /**
     * Only this overload checks for a null context and for network access; the other two start the
     * page unconditionally.
     */
    public static void enterAliRpDetailPage(Activity context, String rpId) {
        if (context != null) {
            if (!NetworkUtil.isNetAvailable(context)) {
                Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, AliRpDetailActivity.class);
                intent.putExtra("rpId", rpId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * is_from_wallet decides whether the history link finishes this page or opens the wallet page.
     */
    public static void enterAliRpDetailPage(Activity context, String rpId, boolean isFromWallet) {
        Intent intent = new Intent(context, AliRpDetailActivity.class);
        intent.putExtra("rpId", rpId);
        intent.putExtra("is_from_wallet", isFromWallet);
        context.startActivity(intent);
    }

    /**
     * Passing rpInfo skips the network fetch; initData reads it back with getSerializableExtra.
     */
    public static void enterAliRpDetailPage(Activity context, String rpId, RedPackageData.RedPackageInfo rpInfo) {
        Intent intent = new Intent(context, AliRpDetailActivity.class);
        intent.putExtra("rpId", rpId);
        intent.putExtra("rpInfo", rpInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_rp_detail);
        BarUtils.setColorNoTranslucent(this, getResources().getColor(R.color.ali_rp_status_bar));
        // initView must come first, because initData can call refreshInfo synchronously when
        // rpInfo was passed.
        initView();
        initData();
    }

    private void initData() {
        RedPackageData.RedPackageInfo redPackageInfo = (RedPackageData.RedPackageInfo) getIntent().getSerializableExtra("rpInfo");
        if (redPackageInfo != null) {
            refreshInfo(redPackageInfo);
        } else {
            rpId = getIntent().getStringExtra("rpId");
            // With no ID, only a toast is shown and the views keep their layout defaults.
            if (TextUtils.isEmpty(rpId)) {
                ToastUtil.shortToast(this, getString(R.string.error_get_redpackage));
            } else {
                DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), null);
                // The callback closes the dialog first, then handles one of three outcomes.
                RedPackageManager.getRedPackageDetail(rpId, new RedPackageManager.OnGetAlipayRpInfoCallback() {
                    @Override
                    public void onCallback(final RedPackageData redPackageData) {
                        DialogDisplay.getInstance().dialogCloseLoading(AliRpDetailActivity.this);
                        // errno "0" with data renders the packet; errno "-1" with a message shows
                        // the server's text; anything else, including a null response, shows a
                        // generic error.
                        if (redPackageData != null && redPackageData.getData() != null && "0".equals(redPackageData.getErrno())) {
                            refreshInfo(redPackageData.getData());
                        } else if (redPackageData != null && !TextUtils.isEmpty(redPackageData.getErrmsg()) && "-1".equals(redPackageData.getErrno())) {
                            ToastUtil.shortToast(AliRpDetailActivity.this, redPackageData.getErrmsg());
                        } else {
                            ToastUtil.shortToast(AliRpDetailActivity.this, getString(R.string.access_error));
                        }
                    }
                });
            }
        }
    }

    private void refreshInfo(final RedPackageData.RedPackageInfo redPackageInfo) {
        if (redPackageInfo != null) {
             // Avatar and name below belong to the sender's accid; the receiver uses
             // receive_accid.
             ivAvatar.loadBuddyAvatar(redPackageInfo.getAccid());
            if (!TextUtils.isEmpty(redPackageInfo.getPacket_name())) {
                tvBless.setText(redPackageInfo.getPacket_name());
            }
            // A cached user is rendered at once; otherwise the async callback ignores its success
            // flag and rereads the provider. On failure the name is left unchanged unless a
            // contact alias exists.
            if (NimUIKit.getUserInfoProvider().getUserInfo(redPackageInfo.getAccid()) != null) {
                updateUserInfoView(redPackageInfo.getAccid(), tvName);
            } else {
                NimUIKit.getUserInfoProvider().getUserInfoAsync(redPackageInfo.getAccid(), new SimpleCallback<NimUserInfo>() {
                    @Override
                    public void onResult(boolean success, NimUserInfo result, int code) {
                        updateUserInfoView(redPackageInfo.getAccid(), tvName);
                    }
                });
            }
            // The amount is concatenated as text, so an amount of 8.88 shows as "8.88元".
            tvRecAmount.setText(redPackageInfo.getAmount() + "元");
            // receive_status is matched against string resources; a status matching none of the
            // three leaves the count text and receiver row as the layout sets them.
            if (getString(R.string.redpackage_received).equals(redPackageInfo.getReceive_status())) {
                //被领取了
                tvRpNum.setText("1个红包，共" + redPackageInfo.getAmount() + "元");
                rpReceiveItem.setVisibility(View.VISIBLE);
                tvReAmount.setText(redPackageInfo.getAmount() + "元");
                // The empty-string prefix converts receive_time to text as-is, with no date
                // formatting.
                tvTime.setText("" + redPackageInfo.getReceive_time());
                if (NimUIKit.getUserInfoProvider().getUserInfo(redPackageInfo.getReceive_accid()) != null) {
                    updateUserInfoView(redPackageInfo.getReceive_accid(), tvReName);
                } else {
                    NimUIKit.getUserInfoProvider().getUserInfoAsync(redPackageInfo.getReceive_accid(), new SimpleCallback<NimUserInfo>() {
                        @Override
                        public void onResult(boolean success, NimUserInfo result, int code) {
                            updateUserInfoView(redPackageInfo.getReceive_accid(), tvReName);
                        }
                    });
                }
            } else if (getString(R.string.redpackage_not_receive).equals(redPackageInfo.getReceive_status())) {
                //未被领取
                tvRpNum.setText(String.format("红包金额%1$s元,等待对方领取", redPackageInfo.getAmount()));
                rpReceiveItem.setVisibility(View.GONE);
                // For an unclaimed packet the history link becomes a disabled, greyed-out notice.
                changeLookHistoryText(R.string.ali_w_rp_no_grab_tip_expired);
            } else if (getString(R.string.redpackage_timeout).equals(redPackageInfo.getReceive_status())) {
                tvRpNum.setText("该红包已退款");
                rpReceiveItem.setVisibility(View.GONE);
                changeLookHistoryText(R.string.not_receive_notice);
            }
        }
    }

    /**
     * A disabled view fires no click, so onClick never sees the link once this has run.
     */
    private void changeLookHistoryText(int stringId) {
        tvLookRpHistory.setEnabled(false);
        tvLookRpHistory.setText(stringId);
        tvLookRpHistory.setTextColor(getResources().getColor(R.color.color_aaaaaa));
    }

    /**
     * The tvName parameter shadows the field, so one method serves both the sender and receiver
     * rows; a contact alias takes priority over the nickname.
     */
    private void updateUserInfoView(String account, TextView tvName) {
        NimUserInfo nimUserInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        String alias = NimUIKit.getContactProvider().getAlias(account);
        if (!TextUtils.isEmpty(alias)) {
            tvName.setText(alias);
        } else {
            setNickName(nimUserInfo, tvName);
        }
    }

    /**
     * Only a non-empty nickname is written; otherwise the view keeps its current text.
     */
    private void setNickName(NimUserInfo userInfo, TextView tvName) {
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getName())) {
                //没有设置nick
            } else {
                tvName.setText(userInfo.getName());
            }
        }
    }

    private void initView() {
        findViewById(R.id.container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar colour matches the status bar colour set in onCreate.
        toolbar.setBackgroundColor(getResources().getColor(R.color.ali_rp_status_bar));
        findViewById(R.id.iv_left_back).setOnClickListener(this);
        tvLookRpHistory = findViewById(R.id.tv_look_rp_history);
        tvLookRpHistory.setOnClickListener(this);
        View tvSure = findViewById(R.id.tv_sure);
        tvSure.setVisibility(View.GONE);
        // INVISIBLE hides the more icon but keeps its space in the toolbar, unlike tv_sure above,
        // which is GONE.
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("支红包详情");
        ivAvatar = findViewById(R.id.iv_avatar);
        tvBless = findViewById(R.id.tv_bless);
        tvName = findViewById(R.id.tv_username);
        tvRecAmount = findViewById(R.id.tv_rec_amount);
        tvRpNum = findViewById(R.id.tv_rp_num);
        tvReName = findViewById(R.id.tv_re_name);
        tvTime = findViewById(R.id.tv_time);
        rpReceiveItem = findViewById(R.id.rp_receive_item);
        tvReAmount = findViewById(R.id.tv_re_amount);
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs; a view ID can match only one of them.
        final int id = v.getId();
        if (id == R.id.iv_left_back) {
            finish();
        }
        if (id == R.id.tv_look_rp_history) {
            boolean isFromWallet = getIntent().getBooleanExtra("is_from_wallet", false);
            // When the page was opened from the wallet, finishing returns to the previous screen
            // instead of opening another wallet page.
            if (isFromWallet) {
                finish();
            } else {
                AliWalletPageEnterUtils.enterAlipayWalletPage(this);
            }
        }
    }
}
