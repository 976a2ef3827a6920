/*
 * Callback that receives the status code and message of a failed check.
 */
package com.velnetor.tools.interfaces;

/**
 * 入口校验（进入红包、拆红包前的检查）失败时的回调
 */
public interface IEntranceListener {
    void onEnterResult(String respstat, String respmsg);
}
