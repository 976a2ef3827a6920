package com.zenvora.chat.uikit.business.contact.core.item;

import java.io.Serializable;

/**
 * Which items a contact list leaves out: those for which filter is true.
 */
public interface ContactItemFilter extends Serializable {
    /**
     * Serializable because the filter travels inside the picker's Option in an intent.
     */
    boolean filter(AbsContactItem item);
}
