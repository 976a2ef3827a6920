package com.velnetor.walletlib.http.model;

/**
 * Answer of the bank card check (vailBankInfo): the card and its owner.
 */
public class BankCardCheckModel extends BaseModel {
    /**
     * All values are as the check answered; isAuthentication is an int flag.
     */
    public String realName;
    public String bankName;
    public String identityNo;
    public String bankCardNo;
    public String bankNo;
    public String note;
    public int isAuthentication;
}
