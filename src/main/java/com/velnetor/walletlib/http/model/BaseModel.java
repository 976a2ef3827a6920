package com.velnetor.walletlib.http.model;

/**
 * Every answer of the wallet API: respstat "0000" is success, anything else carries respmsg.
 */
public class BaseModel {
    public String respstat;
    public String respmsg;

    /**
     * A null respstat gives false, as does any code but exactly "0000".
     */
    public boolean isSuccess() {
        return "0000".equals(respstat);
    }
}
