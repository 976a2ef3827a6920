/*
 * Shows the signed-in user's red-packet wallet: a header with the user's avatar and nickname, a
 * tab strip over a two-page pager of received and sent packets, and a bottom popup menu opened
 * from the more icon. onCreate builds the views first and then the popup. The activity is the
 * click listener for both the toolbar and the popup rows. Opening the popup dims the activity
 * window and the popup's dismiss listener undoes that, so each popup action dismisses first. The
 * unbind row leads through a confirm dialog to an unbind request, and a successful unbind finishes
 * the activity.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.velnetor.tools.fragment.DialogDisplay;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.BaseResult;
import com.zenvora.chat.aliwalletlib.http.callback.OnBaseResultCallback;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.aliwalletlib.ui.adapter.ViewPagerAdapter;
import com.zenvora.chat.aliwalletlib.ui.fragments.FragmentGetRedPacket;
import com.zenvora.chat.aliwalletlib.ui.fragments.FragmentSendRedPacket;
import com.zenvora.chat.aliwalletlib.utils.ALiPayUtil;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;
import com.zenvora.chat.aliwalletlib.utils.NetworkUtil;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;
import com.zenvora.chat.aliwalletlib.utils.ToastUtil;
import com.zenvora.chat.aliwalletlib.utils.UIUtil;
import com.zenvora.chat.aliwalletlib.views.CommonPopupWindow;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;

public class AliWalletActivity extends AppCompatActivity implements View.OnClickListener {
    private HeadImageView userHead;
    private TextView tvNickname;
    private TabLayout tablayout;
    private ViewPager vp;
    /**
     * Page order matters: index 0 is the received-packets fragment and index 1 the sent one, in
     * the order initViewpager adds them, and the adapter is given this same list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private View container;
    /**
     * Built once in initPopupWindow and reused for every opening; its rows call back into this
     * activity's onClick.
     */
    private CommonPopupWindow window;
    /**
     * Created lazily on the first unbind request and kept, so later requests reshow the same
     * dialog.
     */
    private AlertDialog mDialogCancelAliAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_wallet);
        BarUtils.setColorNoTranslucent(this, getResources().getColor(R.color.red_ali_bg));
        initView();
        initPopupWindow();
    }

    private void initView() {
        container = findViewById(R.id.container);
        userHead = findViewById(R.id.iv_user_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.red_ali_bg));
        findViewById(R.id.iv_left_back).setOnClickListener(this);
        findViewById(R.id.tv_sure).setVisibility(View.GONE);
        View ivMore = findViewById(R.id.iv_more);
        ivMore.setVisibility(View.VISIBLE);
        ivMore.setOnClickListener(this);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("支付宝红包");

        initViewpager();
        tvNickname = findViewById(R.id.tv_nickname);

        // Both the avatar load and the user-info lookup sit in one try: if the provider returns
        // null, getName throws, the nickname keeps its layout text and the error is only printed.
        try {
            userHead.loadBuddyAvatar(PreferencesUtil.getUserAccount());
            final UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(PreferencesUtil.getUserAccount());
            // An empty name falls back to a fixed placeholder nickname.
            tvNickname.setText(TextUtils.isEmpty(userInfo.getName()) ? "擦肩" : userInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViewpager() {
        tablayout = findViewById(R.id.tablayout);
        vp = findViewById(R.id.vp);

        FragmentGetRedPacket fragmentGetRedPacket = new FragmentGetRedPacket();
        FragmentSendRedPacket fragmentSendRedPacket = new FragmentSendRedPacket();

        fragments.add(fragmentGetRedPacket);
        fragments.add(fragmentSendRedPacket);

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);

        // Keeps the tab indicator in step with swipes on the pager.
        // The pager holds one listener, so the tab indicator's is the one set.
        vp.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablayout));
        tablayout.setTabsFromPagerAdapter(pagerAdapter);
        tablayout.setupWithViewPager(vp);
        vp.setAdapter(pagerAdapter);
    }

    private void initPopupWindow() {
        // The popup spans the full width and is 146 dp tall, converted to pixels by UIUtil.dp
        // against the application context.
        window = new CommonPopupWindow(this, R.layout.popup_wallet_right, ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp(getApplicationContext(), 146)) {
            @Override
            protected void initView() {
                View view = getContentView();
                view.findViewById(R.id.tv_enter_alipay).setOnClickListener(AliWalletActivity.this);
                view.findViewById(R.id.tv_cancel_alipay).setOnClickListener(AliWalletActivity.this);
                view.findViewById(R.id.tv_cancel).setOnClickListener(AliWalletActivity.this);
            }

            @Override
            protected void initEvent() {
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                PopupWindow popupWindow = getPopupWindow();
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores full opacity and clears the dim flag set in showPopup; this
                        // runs on every dismissal, whether from a row click or any other way the
                        // popup closes.
                        WindowManager.LayoutParams lp = AliWalletActivity.this.getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        AliWalletActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        AliWalletActivity.this.getWindow().setAttributes(lp);
                    }
                });
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left_back) {
            finish();
        } else if (view.getId() == R.id.iv_more) {
            showPopup();
        } else if (view.getId() == R.id.tv_enter_alipay) {
            // Dismissing before acting fires the dismiss listener, so the window is undimmed
            // before Alipay or the unbind dialog appears.
            window.getPopupWindow().dismiss();
            enterAlipayPage();
        } else if (view.getId() == R.id.tv_cancel_alipay) {
            window.getPopupWindow().dismiss();
            showCancelAuthDialog();
        } else if (view.getId() == R.id.tv_cancel) {
            window.getPopupWindow().dismiss();
        }
    }

    private void enterAlipayPage() {
        // If Alipay is not installed, only a short toast is shown and nothing is launched.
        if (ALiPayUtil.hasInstalledAlipayClient(AliWalletActivity.this))
            ALiPayUtil.startAlipayClient(AliWalletActivity.this);
        else
            Toast.makeText(this, "未检测到支付宝！", Toast.LENGTH_SHORT).show();
    }

    private void showCancelAuthDialog() {
        // Builder.show() returns the dialog it shows, which is stored here; the button handlers
        // read the field only on a later click, by which time it is set.
        if (mDialogCancelAliAuth == null)
            mDialogCancelAliAuth = new AlertDialog.Builder(this).setMessage(R.string.cancel_alipay_auth)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogCancelAliAuth.dismiss();
                            // Offline, a toast is shown and no request is sent, so there is no
                            // loading dialog to close.
                            if (!NetworkUtil.isNetAvailable(AliWalletActivity.this)) {
                                Toast.makeText(AliWalletActivity.this, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                            } else {
                                DialogDisplay.getInstance().dialogLoading(AliWalletActivity.this, getString(R.string.jrmf_w_loading), null);
                                AliRedPackageClient.cancelAuthenAlipay(PreferencesUtil.getUserAccount(), new OnBaseResultCallback() {
                                    @Override
                                    public void onCallback(BaseResult result) {
                                        DialogDisplay.getInstance().dialogCloseLoading(AliWalletActivity.this);
                                        // Success needs a non-null result whose errno is exactly
                                        // the string "0"; a null result or any other code shows
                                        // the failure toast and keeps the screen open.
                                        if (result == null || !"0".equals(result.getErrno()))
                                            ToastUtil.shortToast(AliWalletActivity.this, "解绑失败，请稍后重试");
                                        else {
                                            ToastUtil.shortToast(AliWalletActivity.this, "解绑成功");
                                            // After a successful unbind the wallet screen closes.
                                            AliWalletActivity.this.finish();
                                        }
                                    }
                                });
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDialogCancelAliAuth.dismiss();
                        }
                    }).show();
        else
            mDialogCancelAliAuth.show();
    }

    private void showPopup() {
        PopupWindow popupWindow = window.getPopupWindow();
        // The animation style is set on the underlying PopupWindow before each showing.
        popupWindow.setAnimationStyle(R.style.animTranslate);
        window.showAtLocation(container, Gravity.BOTTOM, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Alpha 0.4 with FLAG_DIM_BEHIND dims the activity under the popup; the popup's dismiss
        // listener sets alpha back to 1.0 and clears the flag.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }
}
