/*
 * Answer with no fields of its own beyond BaseModel's status and message.
 */
package com.velnetor.walletlib.http.model;

public class AppealModel extends BaseModel {
}
