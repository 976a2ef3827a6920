/*
 * Answer with the verification flag, real name and ID number, plus status.
 */
package com.velnetor.walletlib.http.model;

public class UserAuthInfo extends BaseModel {
    public int isAuthentication;
    public String realName;
    public String identityNo;
}
