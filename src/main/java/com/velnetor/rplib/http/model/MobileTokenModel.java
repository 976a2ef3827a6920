/*
 * Reply carrying a mobile token and a trade id on top of the base status fields.
 */
package com.velnetor.rplib.http.model;

public class MobileTokenModel extends BaseModel {
    public String mobileToken;
    public String trade_id;
}
