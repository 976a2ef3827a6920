/*
 * Lists the banks a card can be added from. initView binds a RowAdapter to the bankList field, and
 * initData opens a loading dialog and asks HttpManager for the list. BankListCallBack then fills
 * that same list and tells the adapter. The callback is a static class holding the activity, and
 * it closes the dialog on every answer before acting on it.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.wrapper.RowAdapter;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BankInfo;
import com.velnetor.walletlib.http.model.BankListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持的银行: the banks a card can be added from.
 */
public class SupportBankCardActivity extends BaseActivity {

    List<BankInfo> bankList = new ArrayList<>();
    BaseAdapter adapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SupportBankCardActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_support_bank_card;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The adapter wraps this very list, so adding to bankList and calling notifyDataSetChanged
        // is how rows appear; each row shows only bankName.
        adapter = new RowAdapter<BankInfo>(R.layout.jrmf_w_item_bank_cark_list, bankList) {
            @Override
            protected void bind(View convertView, BankInfo item) {
                ((TextView) convertView.findViewById(R.id.tv_bankCardName)).setText(item.bankName);
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.jrmf_w_look_banks));
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_w_loading), this);
        // This is the only request, made once per onCreate, so addAll in the callback starts from
        // an empty list.
        HttpManager.getBankList(context, userId, thirdToken, new BankListCallBack(this));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    static class BankListCallBack extends OkHttpModelCallBack<BankListModel> {
        final SupportBankCardActivity activity;

        BankListCallBack(SupportBankCardActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onSuccess(BankListModel model) {
            DialogDisplay.getInstance().dialogCloseLoading(activity.context);
            // A null model gets the generic network toast, while onFail shows the message it is
            // handed.
            if (model == null) {
                ToastUtil.showToast(activity.context,
                        activity.getString(R.string.jrmf_w_net_error_l));
            } else {
                // An empty or missing list leaves the screen empty, with no message.
                if ((model.bankList == null) || (model.bankList.size() <= 0)) {
                    return;
                }

                activity.bankList.addAll(model.bankList);
                activity.adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onFail(String msg) {
            DialogDisplay.getInstance().dialogCloseLoading(activity.context);
            ToastUtil.showToast(activity.context, msg);
        }
    }
}
