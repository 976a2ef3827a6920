/* Stand-in for the messaging SDK's (NIM) Observer: what an observer is told. */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
