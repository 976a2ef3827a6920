/*
 * Answer to a find-password code request, returning a mobileToken with the status.
 */
package com.velnetor.walletlib.http.model;

public class FindPwdSendCodeModel extends BaseModel {
    public String mobileToken;
}
