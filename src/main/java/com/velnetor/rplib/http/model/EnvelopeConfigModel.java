/*
 * Envelope settings reply: a float cap on single-envelope money, a summary and a name.
 */
package com.velnetor.rplib.http.model;

public class EnvelopeConfigModel extends BaseModel {
    public float singleMaxLimitMoney;
    public String summary;
    public String envelopeName;
}
