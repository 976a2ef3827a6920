package com.zenvora.chat.uikit.business.contact.core.model;

/**
 * A contact: a user or a team.
 */
public interface IContact {
    /**
     * The id the contact picker hands back for each picked row.
     */
    String getContactId();

    String getDisplayName();
}
