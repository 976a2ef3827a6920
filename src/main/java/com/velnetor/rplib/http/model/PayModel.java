/*
 * Payment reply. All five fields arrive as text, limitMoney included, not as numbers.
 */
package com.velnetor.rplib.http.model;

public class PayModel extends BaseModel {
    public String hasCompInfo;
    public String realName;
    public String paramStr;
    public String payUrl;
    public String limitMoney;
}
