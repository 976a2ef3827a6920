/*
 * Fetches and lists the banks the service supports, each row showing a name and a logo. initData
 * shows a loading dialog and requests the list. The static BankListCallBack closes the dialog on
 * either outcome; on success it stores the list on the activity and refreshes the adapter, which
 * reads bankList through its items override. A failed request shows the error message, and a
 * success code with no banks shows the empty view.
 */
package com.velnetor.rplib.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BankListModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.wrapper.RowAdapter;

import java.util.List;

/**
 * 支持的银行列表
 */
public class BankCardListActivity extends BaseActivity {
    View emptyView;
    /**
     * Stays null until a non-empty reply arrives. The adapter gets its rows from items, which
     * returns this field, so assigning it and then calling notifyDataSetChanged is enough to
     * refresh the list.
     */
    List<BankListModel.Bank> bankList;
    BaseAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_rp_activity_bank_card_list;
    }

    @Override
    public void initView() {
        emptyView = findViewById(R.id.tv_empty);
        // No list goes to the constructor because the items override below returns the current
        // bankList each time it is called.
        adapter = new RowAdapter<BankListModel.Bank>(R.layout.jrmf_rp_adapter_banklist_item, null) {
            @Override
            protected List<BankListModel.Bank> items() {
                return bankList;
            }

            @Override
            protected void bind(View convertView, BankListModel.Bank item) {
                ((TextView) convertView.findViewById(R.id.tv_bank_name)).setText(item.bankName);
                ImageLoadUtil.getInstance().loadImage((ImageView) convertView.findViewById(R.id.iv_bank_icon), item.logo_url);
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    public void initListener() {
        actionBarView.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        // The dialog stays up until BankListCallBack closes it in onFail or onSuccess.
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
        // userid and thirdToken are the static values BaseActivity kept from this screen's extras
        // or an earlier screen's.
        HttpManager.getBankList(context, userid, thirdToken, new BankListCallBack(this));
    }

    @Override
    public void onClick(int id) {
        if (id == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Static nested class that reaches this screen's views only through its final activity field.
     * initData builds one per request.
     */
    static class BankListCallBack extends OkHttpModelCallBack<BankListModel> {
        final BankCardListActivity activity;

        BankListCallBack(BankCardListActivity bankCardListActivity) {
            super();
            activity = bankCardListActivity;
        }

        @Override
        public void onFail(String msg) {
            DialogDisplay.getInstance().dialogCloseLoading(activity.context);
            ToastUtil.showToast(activity.context, msg);
        }

        @Override
        public void onSuccess(BankListModel result) {
            DialogDisplay.getInstance().dialogCloseLoading(activity.context);
            // The nested if has no else. A reply with a failure code closes the dialog and changes
            // nothing else, with no message shown.
            if (result.isSuccess())
                if (result.bankList != null && result.bankList.size() > 0) {
                    // The empty view hides when banks arrive and shows for a null or empty list.
                    activity.emptyView.setVisibility(View.GONE);
                    // The reply's list becomes the adapter's data directly and replaces any
                    // earlier list.
                    activity.bankList = result.bankList;
                    activity.adapter.notifyDataSetChanged();
                } else {
                    activity.emptyView.setVisibility(View.VISIBLE);
                }
        }
    }
}
