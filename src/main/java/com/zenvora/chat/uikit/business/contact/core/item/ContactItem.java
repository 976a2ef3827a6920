/*
 * Wraps one IContact for a list, and toString returns its display name, so a plain ArrayAdapter
 * shows the name as the row's text.
 */
package com.zenvora.chat.uikit.business.contact.core.item;

import com.zenvora.chat.uikit.business.contact.core.model.IContact;

/**
 * A contact's item in a list.
 */
public class ContactItem extends AbsContactItem {

    private final IContact contact;

    public ContactItem(IContact contact) {
        this.contact = contact;
    }

    public IContact getContact() {
        return contact;
    }

    @Override
    public String toString() {
        return contact.getDisplayName();
    }
}
