/*
 * Answer whose only fields are BaseModel's status and message strings.
 */
package com.velnetor.walletlib.http.model;

public class ReceiveHistoryModel extends BaseModel {
}
