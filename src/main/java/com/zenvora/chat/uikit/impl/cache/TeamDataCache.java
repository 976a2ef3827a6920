/*
 * An eagerly created singleton that holds no data itself: each team lookup goes to the UI kit's
 * team provider.
 */
package com.zenvora.chat.uikit.impl.cache;

import com.netease.nimlib.sdk.team.model.Team;
import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * The teams the SDK has cached.
 */
public class TeamDataCache {

    private static final TeamDataCache instance = new TeamDataCache();

    public static TeamDataCache getInstance() {
        return instance;
    }

    public Team getTeamById(String id) {
        return NimUIKit.getTeamProvider().getTeamById(id);
    }
}
