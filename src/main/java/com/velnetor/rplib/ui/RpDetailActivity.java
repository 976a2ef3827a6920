/*
 * Shows an envelope's detail: the sender, the greeting, this user's amount and the list of grabs.
 * There are two entry points: start passes the user name and icon, while startWithInfo passes a
 * model that was already fetched so the screen can draw at once. initData draws any passed model,
 * then always requests fresh detail behind a loading dialog and redraws with the reply. The
 * adapter reads grabInfo from whichever model is current.
 */
package com.velnetor.rplib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.RpInfoModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.RowAdapter;

import java.util.List;

/**
 * 红包详情：自己领到的金额和领取列表
 */
public class RpDetailActivity extends BaseActivity {
    private RpInfoModel rpInfo;
    private RowAdapter<RpInfoModel.GrabInfo> adapter;

    /**
     * Passes userName and userIcon, which BaseActivity stores and initData sends with the detail
     * request. No model is passed, so the screen stays blank until the reply arrives.
     */
    public static void start(Activity activity, int type, String userId, String thirdToken, String userName, String userIcon, String envelopeId) {
        Intent intent = new Intent(activity, RpDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("userId", userId);
        intent.putExtra("thirdToken", thirdToken);
        intent.putExtra("userName", userName);
        intent.putExtra("userIcon", userIcon);
        intent.putExtra("envelopeId", envelopeId);
        activity.startActivity(intent);
    }

    /**
     * No userName or userIcon extras are set here, so BaseActivity sets both to null and the
     * detail request is sent with nulls.
     */
    public static void startWithInfo(Activity activity, int type, RpInfoModel model, String userId, String thirdToken, String envelopeId) {
        Intent intent = new Intent(activity, RpDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("rpInfo", model);
        intent.putExtra("userId", userId);
        intent.putExtra("thirdToken", thirdToken);
        intent.putExtra("envelopeId", envelopeId);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_rp_detail;
    }

    @Override
    public void initView() {
        adapter = new RowAdapter<RpInfoModel.GrabInfo>(R.layout.jrmf_rp_item_rp_detail, null) {
            @Override
            protected List<RpInfoModel.GrabInfo> items() {
                // Returns null before any model exists, and otherwise the grabInfo of the current
                // model.
                return rpInfo == null ? null : rpInfo.grabInfo;
            }

            @Override
            protected void bind(View convertView, RpInfoModel.GrabInfo info) {
                ((TextView) convertView.findViewById(R.id.tv_username)).setText(info.userName);
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(info.grabTime);
                ((TextView) convertView.findViewById(R.id.tv_money)).setText(info.money + "元");
                // Only an entry marked isBest shows the best tag. Row views are reused, so
                // visibility is set in both directions.
                convertView.findViewById(R.id.tv_best).setVisibility(info.isBest ? View.VISIBLE : View.GONE);
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
        findViewById(R.id.tv_look_rp_history).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        rpInfo = (RpInfoModel) bundle.getSerializable("rpInfo");
        // A passed model is drawn at once, and the request below still runs and redraws the
        // screen.
        if (rpInfo != null) {
            showDetail();
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        HttpManager.getGrabDetail(context, userid, thirdToken, bundle.getString("envelopeId"), username, usericon, new OkHttpModelCallBack<RpInfoModel>() {
            @Override
            public void onSuccess(RpInfoModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A failure code leaves any passed model on screen and shows only the server
                // message.
                if (model.isSuccess()) {
                    rpInfo = model;
                    showDetail();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.network_error));
            }
        });
    }

    private void showDetail() {
        ((TextView) findViewById(R.id.tv_username)).setText(String.format(getString(R.string.who_rp), rpInfo.sendUserName));
        ((TextView) findViewById(R.id.tv_bless)).setText(rpInfo.summary);
        TextView amountView = (TextView) findViewById(R.id.tv_rec_amount);
        amountView.setText(rpInfo.grabMoney + "元");
        // The amount is hidden when grabMoney parses to zero or less. The next statement shows the
        // claimed count as total minus hasLeft, so total 10 with hasLeft 3 reads 已领取7/10个.
        amountView.setVisibility(StringUtil.formatMoneyDouble(rpInfo.grabMoney) > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_rp_num)).setText("已领取" + (rpInfo.total - rpInfo.hasLeft) + "/" + rpInfo.total
                + "个，共" + rpInfo.totalMoney + "元");
        // Refreshes the rows through the items override, which now returns the grabInfo of the
        // newly assigned rpInfo.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_look_rp_history) {
            // The history screen opens on top, and this screen is not finished.
            MyRpActivity.start(context, userid, thirdToken);
        }
    }
}
