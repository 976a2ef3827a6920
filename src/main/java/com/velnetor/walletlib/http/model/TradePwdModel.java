/*
 * Answer carrying a valiToken string alongside BaseModel's status and message.
 */
package com.velnetor.walletlib.http.model;

public class TradePwdModel extends BaseModel {
    public String valiToken;
}
