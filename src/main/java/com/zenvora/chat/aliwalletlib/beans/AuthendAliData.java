package com.zenvora.chat.aliwalletlib.beans;

/**
 * Reply of bind/exist when data is a number: 1 means bound.
 */
public class AuthendAliData extends BaseResult {
    /**
     * This is 0 when the reply has no data, the same as not bound.
     */
    private int data;

    public int getData() {
        return data;
    }
}
