/*
 * Reply carrying an envelope id and its integer payment status.
 */
package com.velnetor.rplib.http.model;

public class EnvelopeDetailModel extends BaseModel {
    public String envelopeId;
    public int payStatus;
}
