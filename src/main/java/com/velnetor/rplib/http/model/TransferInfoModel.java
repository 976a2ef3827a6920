/*
 * Recipient name, avatar and maximum transfer limit, with the limit kept as text.
 */
package com.velnetor.rplib.http.model;

public class TransferInfoModel extends BaseModel {
    public String recCustName;
    public String recCustAvatar;
    public String maxLimitMoney;
}
