/*
 * One bank card entry: bank, card number fields, logo URL, a limit kept as a string, and its
 * province and city names and codes.
 */
package com.velnetor.walletlib.http.model;

public class BankCardInfo {
    public String bankName;
    public String bankCardNoDesc;
    public String payOrderlimit;
    public String logo_url;
    public String bankCardNo;
    public String provinceName;
    public String provinceCode;
    public String cityName;
    public String cityCode;
    /** 1 when the card's area is fixed. */
    public int isTransferSuc;
}
