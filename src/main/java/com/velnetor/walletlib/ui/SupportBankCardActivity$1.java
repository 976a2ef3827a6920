package com.velnetor.walletlib.ui;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.http.model.BankListModel;

/**
 * Callback for the supported-bank list request. It appends results to the activity's list and
 * refreshes the adapter.
 */
class SupportBankCardActivity$1 extends OkHttpModelCallBack<BankListModel> {
	final SupportBankCardActivity this$0;

	SupportBankCardActivity$1(SupportBankCardActivity activity) {
		super();
		this.this$0 = activity;
	}

	@Override
	public void onSuccess(BankListModel model) {
		DialogDisplay.getInstance().dialogCloseLoading(this$0.context);
		if (model == null) {
			ToastUtil.showToast(this$0.context,
					this$0.getString(R.string.jrmf_w_net_error_l));
		} else {
			// A null or empty list returns without changing the list, and no toast is shown.
			if ((model.bankList == null) || (model.bankList.size() <= 0)) {
				return;
			}

			// addAll appends, so a repeated request would add the banks again after the existing
			// entries.
			this$0.bankList.addAll(model.bankList);
			this$0.adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onFail(String msg) {
		DialogDisplay.getInstance().dialogCloseLoading(this$0.context);
		ToastUtil.showToast(this$0.context, msg);
	}
}
