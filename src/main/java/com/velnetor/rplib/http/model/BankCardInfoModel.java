/*
 * Bank card and identity reply from the server. All seven fields stay text, isAuthentication
 * included.
 */
package com.velnetor.rplib.http.model;

public class BankCardInfoModel extends BaseModel {
    public String isAuthentication;
    public String bankName;
    public String bankCardNo;
    public String realName;
    public String identityNo;
    public String note;
    public String bankNo;
}
