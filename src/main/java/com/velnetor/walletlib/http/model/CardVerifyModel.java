/*
 * Answer to the bind-card code check; only BaseModel's status and message are read.
 */
package com.velnetor.walletlib.http.model;

public class CardVerifyModel extends BaseModel {
}
