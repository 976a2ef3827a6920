package com.zenvora.chat.uikit.business.contact.core.item;

/**
 * An item of a contact list.
 */
public abstract class AbsContactItem {
}
