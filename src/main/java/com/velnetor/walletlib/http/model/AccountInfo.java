/*
 * Holds the withdraw-info answer; most amounts and limits arrive as strings, serviceCharge as a
 * double, and the card and province lists as nested models.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

/**
 * Withdraw information (redeemInfo): the cards, the balance and the day's limits.
 */
public class AccountInfo extends BaseModel {
    public List<BankCardInfo> accountList;
    public String redeemDesc;
    public String redeemDesc1;
    public String balance;
    public String redeemMoneyLeft;
    public String quickRedeemMoneyLeft;
    public String redeemMin;
    public String maxDayQuickRedeemMoney;
    public String onlineBankingBalance;
    public double serviceCharge;
    public int isNewUser;
    public List<ProvinceInfo> provinceList;
}
