/* Stand-in for the messaging SDK's (NIM) TeamMemberType. */
package com.netease.nimlib.sdk.team.constant;

public enum TeamMemberType {
    Normal, Owner, Manager
}
