/* Stand-in for the messaging SDK's (NIM) Team. */
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;

public interface Team extends Serializable {
    String getId();

    String getName();

    String getCreator();

    int getMemberCount();

    /** Whether the signed-in user is a member. */
    boolean isMyTeam();
}
