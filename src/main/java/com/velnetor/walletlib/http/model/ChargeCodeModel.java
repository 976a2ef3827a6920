/*
 * Answer carrying a trade_id string alongside BaseModel's status and message.
 */
package com.velnetor.walletlib.http.model;

public class ChargeCodeModel extends BaseModel {
    public String trade_id;
}
