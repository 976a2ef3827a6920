/*
 * Answer to the bind-card SMS request; mobileToken is sent back with the code for verification.
 */
package com.velnetor.walletlib.http.model;

public class BindCardSendCodeModel extends BaseModel {
    public String mobileToken;
}
