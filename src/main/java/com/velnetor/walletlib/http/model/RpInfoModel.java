/*
 * Answer that adds no fields to BaseModel's status and message.
 */
package com.velnetor.walletlib.http.model;

public class RpInfoModel extends BaseModel {
}
