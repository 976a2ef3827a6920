/*
 * Common status code and message of every reply. A null respstat makes isSuccess return false
 * instead of throwing.
 */
package com.velnetor.rplib.http.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public String respstat;
    public String respmsg;

    /** 应答码 "0000" 为成功 */
    public boolean isSuccess() {
        return "0000".equals(respstat);
    }
}
