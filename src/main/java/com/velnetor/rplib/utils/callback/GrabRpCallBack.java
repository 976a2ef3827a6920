/*
 * Single-method callback through which a GrabRpBean result is delivered.
 */
package com.velnetor.rplib.utils.callback;

import com.velnetor.rplib.bean.GrabRpBean;

public interface GrabRpCallBack {
    void grabRpResult(GrabRpBean grabRpBean);
}
