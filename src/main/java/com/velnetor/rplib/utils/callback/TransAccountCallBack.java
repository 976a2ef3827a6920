/*
 * Single-method callback through which a TransAccountBean transfer result is delivered.
 */
package com.velnetor.rplib.utils.callback;

import com.velnetor.rplib.bean.TransAccountBean;

public interface TransAccountCallBack {
    void transResult(TransAccountBean transAccountBean);
}
