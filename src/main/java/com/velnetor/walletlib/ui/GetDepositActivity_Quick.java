/*
 * Runs the quick-redemption withdrawal screen. It loads the user's cards, withdrawable limit,
 * service-charge rate and minimum amount from the server, and shows the first card. The user can
 * switch cards, pick a branch province and city, and type an amount, with service-charge text
 * updated on each keystroke. On submit the input is validated, and an optional charge confirmation
 * comes first. Then the payment-password dialog collects the password, which is sent with the
 * chosen card and area. The methods share balance, cardList, cardIndex, areaInfo and the static
 * depositType. cardList must be filled by queryDepositInfo before submitWithdraw can run.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.fragment.PayPwdDialogFragment;
import com.velnetor.walletlib.entity.AreaSelection;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.AccountInfo;
import com.velnetor.walletlib.http.model.BankCardInfo;
import com.velnetor.walletlib.http.model.BaseModel;
import com.velnetor.walletlib.http.model.ProvinceInfo;
import com.velnetor.walletlib.utils.SelectSubBankUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class GetDepositActivity_Quick extends BaseActivity{

	private ImageView titleBarRightIcon;
	ClearEditText redeemDescEdit;
	private ClearEditText amountEdit;
	LinearLayout addCardLayout;
	LinearLayout bankCardLayout;
	ImageView bankIconView;
	TextView cardNameView;
	TextView cardTypeView;
	TextView limitView;
	LinearLayout provinceLayout;
	LinearLayout cityLayout;
	TextView provinceView;
	TextView cityView;
	private TextView allMoneyView;
	private TextView supBankPromptView;
	TextView tipView;
	Button nextButton;
	/**
	 * Null until a server reply carries at least one card; submit and fillCardList both check it
	 * before use.
	 */
	List<BankCardInfo> cardList;

	/**
	 * The bottom-sheet card picker is built once on first use and then only refilled; its quit
	 * icon is routed back through onClick.
	 */
	private Dialog payTypeDialog;
	private View payTypeView;
	private LinearLayout payTypeContainer;
	
	private int actionType = -1; // 4：添加银行卡 5: 其他银行卡
	/**
	 * The withdrawable limit as text: the smaller of account balance and quick quota, or "0.00".
	 * It stays null before the first reply, which makes onAmountChanged skip all checks.
	 */
	String balance;
	/**
	 * Position in cardList of the card that will be withdrawn to; each successful load resets it
	 * to the first card.
	 */
	int cardIndex = 0;
	List<ProvinceInfo> provinceList;
	/**
	 * Read from the "index" extra, which start sets to 1. Province and city are required only when
	 * it is 1, and the server receives pageIndex + 1.
	 */
	private int pageIndex = -1;
	/**
	 * Chooses which over-limit message is shown: the balance message when true, the quota message
	 * when false.
	 */
	boolean isBalanceLess = true;
	/**
	 * Set to 0 before the province picker and to 1 before the city picker.
	 */
	private int subBankLevel = 0;
	/**
	 * Province and city codes and names sent with the withdrawal; when null, empty strings are
	 * sent instead.
	 */
	AreaSelection areaInfo;
	PayPwdDialogFragment pwdDialog;
	GridPasswordView passwordView;
	InputPwdErrorDialogFragment tipDialog;
	/**
	 * Fraction of the amount taken as a service charge, taken from the server reply.
	 */
	double serviceChargeRate = 0;
	double onlineBankingBalance;// 网银额度
	private TextView overTipView;
	/**
	 * Static, so it holds the last value passed to start and is shared by every instance.
	 */
	static int depositType;// 为1时提现需显示服务费
	/**
	 * True only when the last reply listed at least one card; the live over-limit toast fires only
	 * then.
	 */
	boolean hasAccount = false;
	double redeemMin;// 赎回金额最小值，金额小于此值  不显示服务费


	/**
	 * Opens the quick screen with index 1 in its extras and records the type in the static
	 * depositType.
	 */
	public static void start(Activity context,int type) {
		Intent intent = new Intent(context, GetDepositActivity_Quick.class);
		Bundle bundle = new Bundle();
		bundle.putInt("index", 1);//1.快捷赎回
		intent.putExtras(bundle);
		context.startActivity(intent);
		depositType=type;
	}

	@Override
	public int getLayoutId() {
		return R.layout.jrmf_w_activity_getdeposit_recharge;
	}

	@Override
	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.titleBar);
		redeemDescEdit = (ClearEditText) findViewById(R.id.cet_get_money_time);
		amountEdit = (ClearEditText) findViewById(R.id.cet_get_money);
		addCardLayout = (LinearLayout) findViewById(R.id.ll_add_card);
		bankCardLayout = (LinearLayout) findViewById(R.id.ll_bankCard);
		bankIconView = (ImageView) findViewById(R.id.iv_bankIcon);
		cardNameView = (TextView) findViewById(R.id.tv_cardName);
		cardTypeView = (TextView) findViewById(R.id.tv_cardType);
		limitView = (TextView) findViewById(R.id.tv_limit);
		provinceLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_province);
		cityLayout = (LinearLayout) findViewById(R.id.ll_sub_bank_city);
		supBankPromptView = (TextView) findViewById(R.id.tv_sup_bank_prompt);
		overTipView = (TextView) findViewById(R.id.tv_over_tip);
		allMoneyView = (TextView) findViewById(R.id.tv_all_money);
		tipView = (TextView) findViewById(R.id.tv_tip);
		provinceView = (TextView) findViewById(R.id.tv_sub_bank_province);
		cityView = (TextView) findViewById(R.id.tv_sub_bank_city);
		nextButton = (Button) findViewById(R.id.btn_next);
		
		// The title bar's right image becomes a question icon, and onClick handles taps on it.
		titleBarRightIcon = (ImageView) findViewById(R.id.titleBar_tv_right);
		titleBarRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.jrmf_question));
		titleBarRightIcon.setVisibility(View.VISIBLE);
		// The ll_fumin block is shown or hidden purely by the JrmfClient flag.
		findViewById(R.id.ll_fumin).setVisibility(JrmfClient.getShowFumin() ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void initListener() {
		// Every listener is this activity, so all taps arrive in onClick and are told apart by
		// view id.
		titleBar.getIvBack().setOnClickListener(this);
		nextButton.setOnClickListener(this);
		addCardLayout.setOnClickListener(this);
		bankCardLayout.setOnClickListener(this);
		provinceLayout.setOnClickListener(this);
		cityLayout.setOnClickListener(this);
		allMoneyView.setOnClickListener(this);
		titleBarRightIcon.setOnClickListener(this);
		
		// The amount is rechecked after every keystroke, including text set by the all-money
		// button.
		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				onAmountChanged(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 *  金额输入发生变化
	 * @param text
	 */
	protected void onAmountChanged(CharSequence text) {
		// Before the server reply balance is null, so typing shows no warning and no charge.
		if (StringUtil.isEmpty(balance)) {
			return;
		}
		// The null check means unparsable text, such as a lone ".", skips all of the updates
		// below.
		Double inputAmount = StringUtil.string2double(text.toString());
		if (null != inputAmount) {
			// This only warns; submit is what blocks an amount above the limit.
			if(inputAmount > Double.valueOf(balance) && hasAccount)
				ToastUtil.showNoWaitToast(this, getString(isBalanceLess ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
			if( depositType == 1){
				// 重新计算手续费
				if (inputAmount < redeemMin) {//金额小于最小赎回金额，不显示手续费，下一步隐藏“实际到账”
					overTipView.setText(""); // 去掉"服务费为xxx元"
					nextButton.setText(getString(R.string.jrmf_w_bt_next));
				} else {
					overTipView.setText(String.format(getString(R.string.jrmf_w_charge2), calcServiceCharge(inputAmount)));
					try {
						// Worked example: rate 0.001 and input 1234.56 give a charge of 1.23456,
						// floored to "1.23", so 1233.33 is shown as the actual amount.
						double actualAmount = BigDecimal.valueOf(inputAmount).subtract(new BigDecimal(calcServiceCharge(inputAmount))).doubleValue();
						DecimalFormat df = new DecimalFormat("0.00");
						df.setRoundingMode(RoundingMode.FLOOR);
						// If the charge uses up the whole amount, the plain Next label is used
						// instead of a non-positive amount.
						if (actualAmount > 0) {
							nextButton.setText(String.format(getString(R.string.jrmf_w_sub_actual_amount), df.format(actualAmount)));
						} else {
							nextButton.setText(getString(R.string.jrmf_w_bt_next));
						}
					} catch (Exception e) {
						LogUtil.e("tag", "数字转换异常" + e.getMessage());
					}
				}
			}
		}
	}

	@Override
	protected void initData(Bundle bundle) {
		titleBar.setTitle("提现");
		// The launch extras (BaseActivity hands them here) carry the page index.
		if (null != bundle) {
			pageIndex = bundle.getInt("index");
			// Without extras nothing is loaded, so cardList stays null and submit only reports
			// that no card is bound.
			supBankPromptView.setVisibility(View.VISIBLE);
			reload();
		}
	}
	
	/**
	 * The request is sent first and the loading dialog shown after; both callbacks close it.
	 */
	public void reload() {
		queryDepositInfo();
		DialogDisplay.getInstance().dialogLoading(context, "加载中...");
	}
	
	public void queryDepositInfo() {
		// One call fills the card area, limit, charge rate, minimum, tips and province list used
		// by later steps.
		HttpManager.getRedeemInfo(context, userId, thirdToken, new OkHttpModelCallBack<AccountInfo>() {
			@Override
			public void onSuccess(AccountInfo respInfo) {
				DialogDisplay.getInstance().dialogCloseLoading(context);
				// A reply that arrives after the screen started finishing is dropped, so no views
				// are touched.
				if (context.isFinishing()) {
					return;
				}
				if (null == respInfo) {
					ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
					return;
				} else {
					if (respInfo.isSuccess()) {
						// With cards, the first one is shown and the province and city rows
						// appear; without cards, the add-card row replaces them.
						if (null != respInfo.accountList && respInfo.accountList.size() > 0) {
							cardList = respInfo.accountList;
							addCardLayout.setVisibility(View.GONE);
							bankCardLayout.setVisibility(View.VISIBLE);
							BankCardInfo cardInfo = respInfo.accountList.get(0);
							provinceLayout.setVisibility(View.VISIBLE);
							cityLayout.setVisibility(View.VISIBLE);
							// For a card with isTransferSuc 1, the area is fixed: it is copied
							// into areaInfo and both pickers stop reacting to taps.
							if (cardInfo.isTransferSuc == 1) {
								provinceView.setText(cardInfo.provinceName);
								cityView.setText(cardInfo.cityName);
								if (null == areaInfo) {
									areaInfo = new AreaSelection();
								}
								areaInfo.provinceName= cardInfo.provinceName;
								areaInfo.provinceCode= cardInfo.provinceCode;
								areaInfo.cityName= cardInfo.cityName;
								areaInfo.cityCode= cardInfo.cityCode;
								provinceLayout.setClickable(false);
								cityLayout.setClickable(false);
							}
							cardNameView.setText(cardInfo.bankName);
							cardTypeView.setText(String.format(getString(R.string.jrmf_w_card_des), cardInfo.bankCardNoDesc));
							if (StringUtil.isNotEmpty(cardInfo.logo_url))
								ImageLoadUtil.getInstance().loadImage(bankIconView, cardInfo.logo_url);
							limitView.setVisibility(View.VISIBLE);
							// Reset to 0 so the index matches the card just shown, even after a
							// reload.
							cardIndex = 0;
							hasAccount = true;
						} else {
							addCardLayout.setVisibility(View.VISIBLE);
							bankCardLayout.setVisibility(View.GONE);
							limitView.setVisibility(View.INVISIBLE);
							cityLayout.setVisibility(View.GONE);
							provinceLayout.setVisibility(View.GONE);
							hasAccount = false;
						}
						// Everything from here on is applied whether or not a card was returned.
						redeemDescEdit.setText(respInfo.redeemDesc1);
						serviceChargeRate = respInfo.serviceCharge;
						if (StringUtil.isNotEmpty(respInfo.balance)) {
							// balance becomes the smaller of the account balance and the remaining
							// quick quota. isBalanceLess records which one won. For example, a
							// balance of 500 and a quota of 200 give balance "200" and
							// isBalanceLess false, so the over-limit toast names the quota. A missing
							// quota counts as 0.
							if (StringUtil.string2double(respInfo.balance) < StringUtil.formatMoneyDouble(respInfo.quickRedeemMoneyLeft)) {
								balance = respInfo.balance;
								isBalanceLess = true;
							} else {
								balance = respInfo.quickRedeemMoneyLeft;
								isBalanceLess = false;
							}
						} else {
							// With no balance the limit becomes "0.00", so any positive amount
							// fails the limit check in submit.
							balance = "0.00";
							isBalanceLess = true;
						}
						if (respInfo.isNewUser == 1) { // 新用户提醒
							limitView.setText(String.format(getString(R.string.jrmf_w_card_limit_new_user), StringUtil.formatMoney(balance)));
							tipView.setText(R.string.jrmf_w_deposit_tip_new_user);
						} else { // 老用户提醒
							limitView.setText(String.format(getString(R.string.jrmf_w_card_limit), StringUtil.formatMoney(balance)));
							tipView.setText(String.format(getString(R.string.jrmf_w_deposit_tip), respInfo.maxDayQuickRedeemMoney));
						}
						
						if(StringUtil.isNotEmpty(respInfo.onlineBankingBalance)){// 网银或快捷额度不足时关闭快捷赎回
							LogUtil.e("http", "onlineBankingBalance =  "+respInfo.onlineBankingBalance);
							onlineBankingBalance = Double.valueOf(respInfo.onlineBankingBalance);
							double quickBalance = 0d;// 快捷额度
							if(StringUtil.isNotEmpty(respInfo.quickRedeemMoneyLeft)){
		                        quickBalance = Double.valueOf(respInfo.quickRedeemMoneyLeft);
							}
							if(onlineBankingBalance <= 0 || quickBalance <= 0){ // 不可用  提示转普通到账
								showQuickRedeemDialog(String.format(getString(R.string.jrmf_w_close_quick_redeem1), respInfo.maxDayQuickRedeemMoney));
							}
						}
						
						// A missing minimum leaves redeemMin at its earlier value, which starts at
						// 0.
						if(StringUtil.isNotEmpty(respInfo.redeemMin)){
							redeemMin = Double.valueOf(respInfo.redeemMin);// 最小赎回
						}
						
						// Handed to SelectSubBankUtils when the province or city picker opens.
						provinceList = respInfo.provinceList;
					} else {
						ToastUtil.showToast(context, respInfo.respmsg);
					}
				}
			}
			
			@Override
			public void onFail(String failMsg) {
				DialogDisplay.getInstance().dialogCloseLoading(context);
				ToastUtil.showToast(context, failMsg);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.btn_next) {
			// Repeated taps on Next are dropped, so a second submission cannot start from a double
			// click.
			if (NoDoubleClickUtils.isDoubleClick()) {
				return;
			}
			submit();
		} else if (viewId == R.id.ll_add_card) {
			AddCardFirstActivity.start(this);
		} else if (viewId == R.id.ll_bankCard) {
			showBankCardDialog();
		} else if (viewId == R.id.iv_quit) {
			// iv_quit belongs to the card picker view, and its listener is attached only once that
			// dialog exists.
			payTypeDialog.dismiss();
		} else if (viewId == R.id.ll_sub_bank_province) {
			// Picking a province resets the city label to its placeholder, so submit makes the
			// user pick a city again.
			subBankLevel = 0;
			SelectSubBankUtils.getInstance(this, provinceList).showBottomPop(subBankLevel, new SelectSubBankUtils.OnSelectSubBank() {
				@Override
				public void onClick(String provinceName) {
					if (StringUtil.isNotEmpty(provinceName)) {
						provinceView.setText(provinceName);
						cityView.setText(getString(R.string.jrmf_w_sub_bank_city));
					}
				}
			});
		} else if (viewId == R.id.ll_sub_bank_city) {
			subBankLevel = 1;
			String provinceName = provinceView.getText().toString();
			// The province label still showing its placeholder text means no province has been
			// chosen yet.
			if (provinceName.equals(getString(R.string.jrmf_w_sub_bank_province))) {
				ToastUtil.showToast(this, "请先选择省");
				return;
			}
			// 显示市
			SelectSubBankUtils.getInstance(this, provinceList).loadCities(userId ,thirdToken, new SelectSubBankUtils.OnSelectSubBank() {
				@Override
				public void onClick(String cityName) {
					if (StringUtil.isNotEmpty(cityName)) {
						cityView.setText(cityName);
					}
				}
			});
		} else if (viewId == R.id.tv_all_money) {
			// The limit is formatted into the box with the cursor at the end, which also reruns
			// onAmountChanged.
			if (StringUtil.isNotEmpty(balance)) {
				amountEdit.setText(StringUtil.formatMoney(balance));
				amountEdit.setSelection(amountEdit.getText().length());
			}
		} else if(viewId == R.id.iv_back){
			finish();
		}  else if(viewId == R.id.titleBar_tv_right){
			WebViewActivity.start(context, 288);
		}
	}
	
	/**
	 *  点击下一步的处理
	 */
	private void submit() {
		// The checks run in order: card bound, province and city chosen (pageIndex 1 only), amount
		// non-empty, no trailing dot, within the limit, above zero, then at least the minimum.
		// With balance "200" and minimum 10, "250" fails the limit, "5" fails the minimum and "50"
		// passes.
		if (null != cardList && cardList.size() > 0) {
			if (pageIndex == 1) {
				// 需要检查选择了省市
				String provinceName = provinceView.getText().toString();
				String cityName = cityView.getText().toString();
				if (StringUtil.isEmpty(provinceName) || provinceName.equals(getString(R.string.jrmf_w_sub_bank_province))) {
					ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_province));
					return;
				}
				if (StringUtil.isEmpty(cityName) || cityName.equals(getString(R.string.jrmf_w_sub_bank_city))) {
					ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_city));
					return;
				}
			}
			
			String amount = amountEdit.getText().toString().trim();
			if (StringUtil.isEmpty(amount)) {
				ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_amount));
				return;
			}
			// 提现
			if (amount.endsWith(".")){
				ToastUtil.showToast(context, "金额格式错误");
				return;
			}else if (Double.valueOf(amount) > StringUtil.formatMoneyDouble(balance)) {
				ToastUtil.showNoWaitToast(this, getString(isBalanceLess ? R.string.jrmf_w_get_deposit_balance_less : R.string.jrmf_w_get_deposit_over));
				return;
			} else if (Double.valueOf(amount) <= 0) {
				ToastUtil.showToast(context, getString(R.string.jrmf_w_input_amount_error));
				return;
			} else if(Double.valueOf(amount.trim()) < redeemMin){
				ToastUtil.showToast(context, String.format(getString(R.string.jrmf_w_get_deposit_low10), String.valueOf(redeemMin)));
				return;
			}
			// Only a stored 0 sends the user to set a password; a missing value (-1) or any other
			// value goes on to the password step.
			if (SPManager.getInstance().getInt(context, "isHasPwd", -1) == 0) {
				/** 没有支付密码 */
				SetPayPwdActivity.start(context, 7);
			} else {
				// When depositType is 1, the charge must be confirmed before the password dialog
				// opens.
				if(depositType == 1){// 需要显示手续费
					showChargeTipDialog();
				}else {
					showPwdDialog();
				}
			}
		} else {
			ToastUtil.showToast(context, getString(R.string.jrmf_w_no_card_bind));
		}
	}
	
	/**
	 *  显示账户提现手续费提醒
	 */
	private void showChargeTipDialog() {
		// The charge shown here uses the same floored formula as the live text under the amount
		// box.
		String amountStr = amountEdit.getText().toString().trim();
		double amount = StringUtil.formatMoneyDouble(amountStr);
		tipDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, String.format(getString(R.string.jrmf_w_charge_tip_dialog), calcServiceCharge(amount)), "取消", "确定", new InputPwdErrorDialogFragment.InputPwdErrorListener() {
			@Override
			public void onRight() {
				tipDialog.dismiss();
				showPwdDialog();
			}
			
			@Override
			public void onLeft() {
				tipDialog.dismiss();
			}
		});
		tipDialog.show(context.getSupportFragmentManager(), "input_pwd_error");
	}
	
	/**快捷额度不足|网银不可用提醒框*/
	private void showQuickRedeemDialog(String tip){
		tipDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, tip,
				"取消", "普通到账", new InputPwdErrorDialogFragment.InputPwdErrorListener() {
            @Override
            public void onRight() {
            	tipDialog.dismiss();
            	GetDepositActivity.launch(GetDepositActivity_Quick.this,depositType);
            	finish();
            }
            
            @Override
            public void onLeft() {
            	tipDialog.dismiss();
            }
        });
		tipDialog.show(context.getSupportFragmentManager(), "input_pwd_error");
	}

	/**
	 *  计算服务费
	 */
	private String calcServiceCharge(double amount) {
		// Returned when formatting fails, so callers always get a two-decimal string.
		String value = "0.00";
		try {
			// The charge is rate × amount floored to cents: rate 0.006 and amount 100.5 give
			// 0.603, formatted as "0.60".
			double serviceCharge = serviceChargeRate * amount;
			DecimalFormat df = new DecimalFormat("0.00");
			df.setRoundingMode(RoundingMode.FLOOR);
			LogUtil.e("tag", "手续费=" + serviceCharge);
			value =  df.format(serviceCharge);
		} catch (Exception e) {
			LogUtil.e("format serviceCharge exception");
		}
		return value;
	}

	final void showPwdDialog() {
		if (null != pwdDialog) {
			pwdDialog = null;
		}
		// A new fragment is made on each call. It carries fromKey 1 and the trimmed amount text as
		// its arguments.
		pwdDialog = new PayPwdDialogFragment();
		Bundle args = new Bundle();
		args.putInt("fromKey", 1);// 表示取现
		args.putString("money", amountEdit.getText().toString().trim());
		pwdDialog.setArguments(args);
		pwdDialog.setListener(new PayPwdDialogFragment.PwdInputListener() {
			@Override
			public void onFinish(GridPasswordView pswView) {
				KeyboardUtil.hideKeyboard(context);
				// The view is kept so that submitWithdraw can read the password from it and clear
				// it after a rejection.
				passwordView = pswView;
				submitWithdraw();
			}
			
			@Override
			public void forgetPwd() {
				GetPwdActivity.start(context, true);
			}
		});
		pwdDialog.show(context.getSupportFragmentManager(), "input_pwd");
	}

	/**
	 *  提现
	 */
	final void submitWithdraw() {
		// Uses the card at cardIndex, the areaInfo fields (or empty strings), the trimmed amount,
		// pageIndex + 1, the entered password and depositType.
		BankCardInfo bankCardInfo = cardList.get(cardIndex);
		String provinceCode = (null == areaInfo) ? "" : areaInfo.provinceCode;
		String provinceName = (null == areaInfo) ? "" : areaInfo.provinceName;
		String cityCode = (null == areaInfo) ? "" : areaInfo.cityCode;
		String cityName = (null == areaInfo) ? "" : areaInfo.cityName;
		String branchName = (null == areaInfo) ? "" : areaInfo.branchName;
		DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_w_loading), this);
		HttpManager.quickRedeemWithBranch(this, userId, thirdToken,
				bankCardInfo.bankCardNo, amountEdit.getText().toString().trim(),
				pageIndex + 1, provinceCode, provinceName, cityCode, cityName, branchName,
				passwordView.getPassWord(),depositType, new OkHttpModelCallBack<BaseModel>() {
					@Override
					public void onSuccess(BaseModel respInfo) {
						DialogDisplay.getInstance().dialogCloseLoading(context);
						if (null == respInfo) {
							ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
							return;
						} else {
							// On success the wallet screen is refreshed if it is still open, the
							// password dialog is closed, and this screen finishes after 1000 ms.
							if (respInfo.isSuccess()) {
								MyWalletActivity activity = CusActivityManager.getInstance().findActivity(MyWalletActivity.class);
								if (activity != null) {
									activity.refresh();
								}
								ToastUtil.showToast(context, "提现申请成功");
								pwdDialog.dismiss();
								nextButton.postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 1000);
							} else {
								// One particular status closes the password dialog and offers
								// normal arrival instead; any other error keeps the dialog and
								// clears the password for another try.
								if(StringUtil.isNotEmpty(respInfo.respstat) && "T0026".equals(respInfo.respstat)){
									pwdDialog.dismiss();
									showQuickRedeemDialog(getString(R.string.jrmf_w_close_quick_redeem));
								}else{
									ToastUtil.showToast(context, respInfo.respmsg);
									passwordView.clearPassword();
								}
							}
						}
					}
					
					@Override
					public void onFail(String failMessage) {
						DialogDisplay.getInstance().dialogCloseLoading(context);
						// A failure message of exactly "timeout" gets its own withdrawal-timeout
						// text; any other message is shown as it is.
						if("timeout".equals(failMessage)){
							ToastUtil.showToast(context, getString(R.string.jrmf_w_get_deposit_timeout));
						}else{
							ToastUtil.showToast(context, failMessage);
						}
					}
				});
	}

	/**
	 *  显示银行卡选择对话框
	 */
	public void showBankCardDialog() {
		// The first call inflates the sheet, sets its title and quit listener, and places it at
		// the bottom, 300dp high and screen-wide. Later calls only refill the rows, so the tick
		// follows cardIndex.
		if (null == payTypeDialog) {
			payTypeDialog = new Dialog(context, R.style.Jrmf_w_ActionSheetDialogStyle);
			payTypeView = LayoutInflater.from(context).inflate(R.layout.jrmf_w_dialog_select_pay_type, null);
			payTypeContainer = (LinearLayout) payTypeView.findViewById(R.id.ll_paytype_container);
			TextView titleView = (TextView) payTypeView.findViewById(R.id.tv_title);
			titleView.setText(getString(R.string.jrmf_w_select_bank_card));
			payTypeView.findViewById(R.id.iv_quit).setOnClickListener(this);
			fillCardList();
			WindowManager.LayoutParams params = payTypeDialog.getWindow().getAttributes();
			payTypeDialog.setContentView(payTypeView);
			Window dialogWindow = payTypeDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			params.height = ScreenUtil.dp2px(context, 300);
			params.width = ScreenUtil.getScreenWidth(context);
			dialogWindow.setAttributes(dialogWindow.getAttributes());
		} else {
			fillCardList();
		}
		payTypeDialog.show();
	}

	/**
	 *  选择银行卡的处理
	 * @param type
	 * @param position
	 */
	private void selectCard(int type, int position) {
		// Switching to another card drops the area selection and resets both labels to their
		// placeholders; the add-card row (-1) changes no card.
		if (position >= 0 && cardIndex != position) {
			areaInfo = null;
			provinceView.setText(getString(R.string.jrmf_w_sub_bank_province));
			cityView.setText(getString(R.string.jrmf_w_sub_bank_city));
		}
		// The add-card row passes -1, which leaves the current cardIndex unchanged.
		if (position >= 0) {
			cardIndex = position;
		}
		payTypeDialog.dismiss();
		// Type 4 opens the add-card flow. Any other type shows the chosen card. When pageIndex is
		// 1, it also copies the card's area into areaInfo and enables the pickers only if
		// isTransferSuc is not 1.
		actionType = type;
		if (actionType == 4) {
			AddCardFirstActivity.start(context);
		} else {
			BankCardInfo cardInfo = cardList.get(position);
			cardNameView.setText(cardInfo.bankName);
			cardTypeView.setText(String.format(getString(R.string.jrmf_w_card_des), cardInfo.bankCardNoDesc));
			if (StringUtil.isNotEmpty(cardInfo.logo_url))
				ImageLoadUtil.getInstance().loadImage(bankIconView, cardInfo.logo_url);
			if (pageIndex == 1) {
				// 需要更新省市显示
				if (cardInfo.isTransferSuc == 1) {
					provinceView.setText(cardInfo.provinceName);
					cityView.setText(cardInfo.cityName);
					provinceLayout.setClickable(false);
					cityLayout.setClickable(false);
				} else {
					provinceLayout.setClickable(true);
					cityLayout.setClickable(true);
				}
				if (null == areaInfo) {
					areaInfo = new AreaSelection();
				}
				areaInfo.provinceName = cardInfo.provinceName;
				areaInfo.provinceCode = cardInfo.provinceCode;
				areaInfo.cityName = cardInfo.cityName;
				areaInfo.cityCode = cardInfo.cityCode;
			}
		}
	}

	/**
	 *  填充银行卡列表选择对话框
	 */
	private void fillCardList() {
		// Rows are rebuilt on every open: one 48dp row per card, with a tick on the current one,
		// then an add-card row. A null or empty list leaves the sheet with no rows at all.
		payTypeContainer.removeAllViews();
		if (null != cardList && cardList.size() > 0) {
			int size = cardList.size();
			for (int i = 0; i < size; i++) {
				// A final copy of the loop index lets each click listener select its own row.
				final int index = i;
				BankCardInfo cardInfo = cardList.get(index);
				RelativeLayout item = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_select_pay_type, null);
				RelativeLayout row = (RelativeLayout) item.findViewById(R.id.rl_pay_type);
				ImageView ivSelected = (ImageView) item.findViewById(R.id.iv_selected);
				ImageView ivBankCardLogo = (ImageView) item.findViewById(R.id.iv_bankCardLogo);
				TextView tvCardName = (TextView) item.findViewById(R.id.tv_cardName);
				tvCardName.setText(String.format(getString(R.string.jrmf_w_cardname_card_des), cardInfo.bankName, cardInfo.bankCardNoDesc));
				if (StringUtil.isNotEmpty(cardInfo.logo_url))
					ImageLoadUtil.getInstance().loadImage(ivBankCardLogo, cardInfo.logo_url);
				if (cardIndex == index) {
					ivSelected.setVisibility(View.VISIBLE);
				}
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectCard(5, index);
					}
				});
				payTypeContainer.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
			}
			RelativeLayout item = (RelativeLayout) View.inflate(context, R.layout.jrmf_w_item_new_card, null);
			RelativeLayout row = (RelativeLayout) item.findViewById(R.id.rl_new_card);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCard(4, -1);
				}
			});
			payTypeContainer.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
		}
	}

	/**
	 * Replaces the area that submitWithdraw sends; nothing on the screen changes.
	 */
	public void setAreaInfo(AreaSelection areaInfo) {
		this.areaInfo = areaInfo;
	}
	
	@Override
	public void onDestroy() {
		// SelectSubBankUtils is obtained with this activity through getInstance, and its destroy
		// runs before the activity's own teardown.
		SelectSubBankUtils.destroy();
		super.onDestroy();
	}


}
