/* Stand-in for the messaging SDK's (NIM) CustomMessageConfig. */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableHistory = true;
}
