/*
 * Response holding a status code, a message and a show flag; success means the status equals
 * "0000".
 */
package com.velnetor.tools.http.model;

/**
 * 富民标识是否展示（show == 1 展示）
 */
public class FuminShow {
    public String respstat;
    public String respmsg;
    public int show;

    public boolean isSuccess() {
        return "0000".equals(respstat);
    }
}
