/*
 * Bottom popup that lists payment choices as rows in pop_layout. The rows are: the balance row
 * (type 0), one row per bank card (type 1, with its list index), Alipay (2) and WeChat (3) when
 * their info flags are "1", and always an add-card row (4). Tapping an enabled row reports type
 * and index to the listener and then dismisses. Every dismissal, whether by row, exit button or
 * otherwise, then reports onDismiss.
 */
package com.velnetor.rplib.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.StringUtil;

/**
 * 选择支付方式的浮层：零钱(0)、已绑银行卡(1)、支付宝(2)、微信(3)、添加银行卡(4)
 */
public class BasePayTypeCheckPopWindow extends PopupWindow {

    public interface OnClickListener {
        /**
         * selectedCardIndex is the position in info.myBankcards for type 1, and 0 for every other
         * type.
         */
        void onClick(int payType, int selectedCardIndex);

        void onDismiss();
    }

    /**
     * May stay null; rows then only dismiss the popup.
     */
    private OnClickListener listener;
    private final Activity activity;
    private final LinearLayout layout;

    public BasePayTypeCheckPopWindow(Activity activity, RedEnvelopeInfo info, String balance, boolean balanceEnough) {
        super(activity);
        this.activity = activity;
        View root = LayoutInflater.from(activity).inflate(R.layout.jrmf_rp_dialog_paytype, null);
        layout = (LinearLayout) root.findViewById(R.id.pop_layout);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.Jrmf_Rp_AnimBottom);

        View balanceRow = LayoutInflater.from(activity).inflate(R.layout.jrmf_rp_dialog_paytype_balance_item, layout, false);
        ((TextView) balanceRow.findViewById(R.id.tv_paytype_balance)).setText("零钱（余额 ¥  " + StringUtil.formatMoney(StringUtil.formatMoneyDouble(balance)) + "）");
        // When the balance is short, the row is drawn disabled and addRow attaches no click
        // listener, so tapping it does nothing.
        balanceRow.setEnabled(balanceEnough);
        addRow(balanceRow, 0, 0, balanceEnough);
        // A null card list adds no card rows.
        if (info.myBankcards != null) {
            for (int i = 0; i < info.myBankcards.size(); i++) {
                RedEnvelopeInfo.BankCard card = info.myBankcards.get(i);
                // Cards pass icon 0, so cardRow loads logo_url instead of a bundled drawable.
                addRow(cardRow(card.bankName + "(" + card.bankCardNoDesc + ")", card.logo_url, 0), 1, i, true);
            }
        }
        if ("1".equals(info.isSupportAliPay)) addRow(cardRow(activity.getString(R.string.alipay), null, R.drawable.jrmf_rp_ic_alipay), 2, 0, true);
        if ("1".equals(info.isSupportWeChatPay)) addRow(cardRow("微信支付", null, R.drawable.jrmf_rp_ic_wx), 3, 0, true);
        // Added last and unconditionally, so the list always ends with the add-card row.
        addRow(cardRow(activity.getString(R.string.add_card_pay), null, R.drawable.jrmf_rp_ic_card), 4, 0, true);
        root.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also runs after a row's onClick, since addRow dismisses right after notifying.
                if (listener != null) listener.onDismiss();
            }
        });
    }

    /**
     * A non-zero icon resource wins; logoUrl is loaded only when icon is 0.
     */
    private View cardRow(String name, String logoUrl, int icon) {
        View row = LayoutInflater.from(activity).inflate(R.layout.jrmf_rp_dialog_paytype_old_card_item, layout, false);
        ((TextView) row.findViewById(R.id.tv_bank_name)).setText(name);
        ImageView iv = (ImageView) row.findViewById(R.id.iv_bank_icon);
        if (icon != 0) iv.setImageResource(icon);
        else ImageLoadUtil.getInstance().loadImage(iv, logoUrl);
        return row;
    }

    private void addRow(View row, final int payType, final int index, boolean enabled) {
        // Rows are appended in call order, which fixes their order on screen.
        layout.addView(row);
        if (!enabled) return;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(payType, index);
                dismiss();
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
