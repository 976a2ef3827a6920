package com.velnetor.rplib.ui;

import com.velnetor.rplib.http.model.BankListModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;

/**
 * Callback for loading the supported-bank list: it fills the list or shows the empty view.
 */
class BankCardListActivity$2 extends OkHttpModelCallBack<BankListModel> {
    final BankCardListActivity activity;

    BankCardListActivity$2(BankCardListActivity bankcardlistactivity) {
        super();
        activity = bankcardlistactivity;
    }

    @Override
    public void onFail(String msg) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        ToastUtil.showToast(activity.context, msg);
    }

    @Override
    public void onSuccess(BankListModel result) {
        DialogDisplay.getInstance().dialogCloseLoading(activity.context);
        // On a failed response nothing is shown beyond closing the loading dialog; no message
        // appears.
        if (result.isSuccess())
            if (result.bankList != null && result.bankList.size() > 0) {
                // 8 is View.GONE and 0 is View.VISIBLE: the empty view hides when banks arrive and
                // shows for a null or empty list.
                activity.emptyView.setVisibility(8);
                // The list field is swapped before notifyDataSetChanged so the adapter redraws
                // from the new data.
                activity.bankList = result.bankList;
                activity.adapter.notifyDataSetChanged();
            } else {
                activity.emptyView.setVisibility(0);
            }
    }
}
