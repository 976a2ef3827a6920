package com.zenvora.chat.uikit.api.model.session;

import com.zenvora.chat.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a kind of session offers: the actions of its input panel.
 */
public class SessionCustomization implements Serializable {
    public ArrayList<BaseAction> actions = new ArrayList<>();
}
