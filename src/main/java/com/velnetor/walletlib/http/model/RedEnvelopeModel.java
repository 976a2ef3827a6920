/*
 * Answer with nothing beyond the inherited respstat and respmsg fields.
 */
package com.velnetor.walletlib.http.model;

public class RedEnvelopeModel extends BaseModel {
}
