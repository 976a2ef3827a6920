package com.velnetor.walletlib.http.model;

/**
 * A bank the wallet supports.
 */
public class BankInfo {
    /**
     * One entry of BankListModel.bankList.
     */
    public String bankName;
    public String logo_url;
}
