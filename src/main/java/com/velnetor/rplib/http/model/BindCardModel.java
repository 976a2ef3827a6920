/*
 * Reply to binding a card, adding an integer flag for whether a pay password exists.
 */
package com.velnetor.rplib.http.model;

public class BindCardModel extends BaseModel {
    public int isHasPwd;
}
