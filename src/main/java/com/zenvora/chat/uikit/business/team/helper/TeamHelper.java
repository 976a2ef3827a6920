/*
 * Builds the settings for the invite-member contact picker and produces display names for team
 * members, treating the signed-in account specially.
 */
package com.zenvora.chat.uikit.business.team.helper;

import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.contact.core.item.AbsContactItem;
import com.zenvora.chat.uikit.business.contact.core.item.ContactItem;
import com.zenvora.chat.uikit.business.contact.core.item.ContactItemFilter;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;
import com.zenvora.chat.uikit.business.uinfo.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Team helpers: names of members, and the contact picker for inviting people.
 */
public class TeamHelper {

    /** Picks among the contacts; those already given (the members) are left out. */
    public static ContactSelectActivity.Option getContactSelectOption(List<String> memberAccounts) {
        ContactSelectActivity.Option option = new ContactSelectActivity.Option();
        option.title = NimUIKit.getContext().getString(R.string.invite_member);
        option.maxSelectedTip = NimUIKit.getContext().getString(R.string.reach_capacity);
        if (memberAccounts != null) {
            // The accounts are copied, so later changes to the caller's list do not change what
            // the filter matches. With a null list, no filter is set and every contact is offered.
            final ArrayList<String> members = new ArrayList<>(memberAccounts);
            option.itemFilter = new ContactItemFilter() {
                @Override
                public boolean filter(AbsContactItem item) {
                    // Assumes every item the picker passes in is a ContactItem.
                    return members.contains(((ContactItem) item).getContact().getContactId());
                }
            };
        }
        return option;
    }

    public static String getTeamMemberDisplayNameYou(String tid, String account) {
        // The signed-in account gets the fixed text "你". Any other account, including null, gets
        // the alias, nickname or account from UserInfoHelper.
        return account != null && account.equals(NimUIKit.getAccount()) ? "你" : UserInfoHelper.getUserDisplayName(account);
    }
}
