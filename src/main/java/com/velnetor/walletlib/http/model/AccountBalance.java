/*
 * Response model for an account balance query: fields the JSON client fills, with inType starting
 * at 0.
 */
package com.velnetor.walletlib.http.model;

public class AccountBalance extends BaseModel {
    public int isHasPwd;
    public int userCardCount;
    public String balance;
    public String freezeBlance;
    public boolean freezeExist;
    public int isSupportRedEnvelope;
    public int isSupportQuickRedeem;
    public int serviceChargeRedeem;
    public int inType = 0;

}
