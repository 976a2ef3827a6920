/*
 * Password-recovery check reply, carrying only a validation token beyond the base status.
 */
package com.velnetor.rplib.http.model;

public class FindTranPwdModel extends BaseModel {
    public String valiToken;
}
