package com.velnetor.walletlib.http.model;

public class SecurityCenterModel extends BaseModel {
    /** 0 when a pay password is set. */
    public int isSetPwd;
    /**
     * All four flags are ints and read as 0 when absent.
     */
    public int hasBankCard;
    public int isAuthentication;
    public int isCompleteInfo;
}
