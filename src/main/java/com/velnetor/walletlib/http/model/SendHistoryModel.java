/*
 * Answer holding only the status and message it inherits from BaseModel.
 */
package com.velnetor.walletlib.http.model;

public class SendHistoryModel extends BaseModel {
}
