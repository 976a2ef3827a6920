/*
 * Transfer detail reply: an isSelf flag, an integer transferType, names, a text amount and two
 * time strings.
 */
package com.velnetor.rplib.http.model;

public class TransAccountModel extends BaseModel {
    public boolean isSelf;
    public int transferType;
    public String username;
    public String amount;
    public String transferTime;
    public String dealTime;
    public String sendUserName;
}
