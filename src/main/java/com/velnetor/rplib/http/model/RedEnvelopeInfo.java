/*
 * Pay-pending envelope reply with the balance, password and pay-channel flags, identity flags and
 * the user's bank cards. Some flags are strings and others are integers, so each check must match
 * its field's type. BankCard is Serializable so the card list serializes with the model.
 */
package com.velnetor.rplib.http.model;

import java.io.Serializable;
import java.util.List;

/** 发红包后待支付的信息 */
public class RedEnvelopeInfo extends BaseModel {
    public String envelopeId;
    public String balance;
    public String isVailPwd;
    public String bSetPwd;
    public String isSupportAliPay;
    public String isSupportWeChatPay;
    public int isAuthentication;
    public int isComplete;
    public int hasPwd;
    public String realName;
    public List<BankCard> myBankcards;

    public static class BankCard implements Serializable {
        public String mobileNo;
        public String bankCardNo;
        public String bankName;
        public String bankCardNoDesc;
        public String logo_url;
    }
}
