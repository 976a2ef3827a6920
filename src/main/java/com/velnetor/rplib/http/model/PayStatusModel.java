/*
 * Reply whose only added field is the integer payment status described below.
 */
package com.velnetor.rplib.http.model;

public class PayStatusModel extends BaseModel {
    /** 1 已支付，2 未支付 */
    public int payStatus;
}
