package com.zenvora.chat.aliwalletlib.redpackage;

import java.io.Serializable;

/**
 * 拆红包结果回调
 */

public interface GrabAliRpCallBack extends Serializable{

    /**
     * 回调拆红包的信息
     * @param grabRedPacketsBean
     */
    void grabRpResult(GrabAliRpBean grabRedPacketsBean);

}
