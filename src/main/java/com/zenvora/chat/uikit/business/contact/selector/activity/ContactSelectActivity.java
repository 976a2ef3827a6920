/*
 * Lets the user pick contacts and returns their ids. The caller passes an Option through
 * startActivityForResult. onCreate reads it, sets the title, and loads friends, teams or one
 * team's members from the SDK according to the option's type. It then drops the ones the item
 * filter rejects and shows the rest in a single- or multi-choice list. The select button collects
 * the ids of the checked rows in list order and shows a toast if there are more than maxSelectNum;
 * otherwise it sets RESULT_OK with the ids under RESULT_DATA and finishes.
 */
package com.zenvora.chat.uikit.business.contact.selector.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.business.contact.core.item.ContactItem;
import com.zenvora.chat.uikit.business.contact.core.item.ContactItemFilter;
import com.zenvora.chat.uikit.business.contact.core.model.IContact;
import com.zenvora.chat.uikit.business.uinfo.UserInfoHelper;
import com.zenvora.chat.uikit.common.activity.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks friends, teams or a team's members ("EXTRA_DATA": the Option); gives back the picked ids
 * ("RESULT_DATA").
 */
public class ContactSelectActivity extends UI {

    /**
     * Key of the Option extra; RESULT_DATA is the key of the ArrayList<String> of picked ids in
     * the result.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String RESULT_DATA = "RESULT_DATA";

    public enum ContactSelectType {
        BUDDY, TEAM, TEAM_MEMBER
    }

    /**
     * Serializable so it can travel as an intent extra, together with its itemFilter. teamId is
     * read only for TEAM_MEMBER. maxSelectNumVisible appends the limit to the title, so the title
     * "Pick" with a limit of 5 shows as "Pick(5)".
     */
    public static class Option implements Serializable {
        public ContactSelectType type = ContactSelectType.BUDDY;
        public String teamId;
        public String title = "联系人选择器";
        public boolean multi = true;
        public int maxSelectNum = 2000;
        public boolean maxSelectNumVisible;
        public String maxSelectedTip;
        public ContactItemFilter itemFilter;
    }

    /**
     * The shown items, after filtering, in the order the SDK returned them; a row's position in
     * the list is its index here, and the select button depends on that.
     */
    private final List<ContactItem> items = new ArrayList<>();

    /**
     * The context must be an Activity, because the cast throws otherwise; the result arrives in
     * that activity's onActivityResult with requestCode.
     */
    public static void startActivityForResult(Context context, Option option, int requestCode) {
        Intent intent = new Intent(context, ContactSelectActivity.class);
        intent.putExtra(EXTRA_DATA, option);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_contact_select_activity);
        final Option option = (Option) getIntent().getSerializableExtra(EXTRA_DATA);
        TextView title = findView(R.id.contact_select_title);
        title.setText(option.maxSelectNumVisible ? option.title + "(" + option.maxSelectNum + ")" : option.title);

        for (IContact contact : contacts(option)) {
            ContactItem item = new ContactItem(contact);
            // A null filter keeps every contact; otherwise an item for which filter returns true
            // is left out.
            if (option.itemFilter == null || !option.itemFilter.filter(item)) {
                items.add(item);
            }
        }
        final ListView listView = findView(R.id.contact_list_view);
        listView.setChoiceMode(option.multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, option.multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, items));

        findView(R.id.btnSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                // Checked positions map straight to indexes of items, because the adapter was
                // built from that list; in single-choice mode at most one row is checked.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < items.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(items.get(i).getContact().getContactId());
                    }
                }
                // The limit is checked only when the button is tapped, not while rows are checked:
                // with maxSelectNum 2 and three rows checked, the toast shows and the screen stays
                // open. No selection passes and returns an empty list.
                if (selected.size() > option.maxSelectNum) {
                    Toast.makeText(ContactSelectActivity.this, option.maxSelectedTip, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(RESULT_DATA, selected));
                finish();
            }
        });
    }

    /**
     * The SDK queries here return their lists directly rather than through a callback, so they run
     * during onCreate before the list is shown.
     */
    private static List<IContact> contacts(Option option) {
        List<IContact> list = new ArrayList<>();
        if (option.type == ContactSelectType.TEAM) {
            for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
                list.add(contact(team.getId(), team.getName()));
            }
        } else if (option.type == ContactSelectType.TEAM_MEMBER) {
            for (TeamMember member : NIMClient.getService(TeamService.class).queryMemberListBlock(option.teamId)) {
                list.add(contact(member.getAccount(), UserInfoHelper.getUserDisplayName(member.getAccount())));
            }
        } else {
            for (String account : NIMClient.getService(FriendService.class).getFriendAccounts()) {
                list.add(contact(account, UserInfoHelper.getUserDisplayName(account)));
            }
        }
        return list;
    }

    /**
     * Captures the id and name as they are when the list is built; the contact doesn't follow a
     * later rename of the team or user.
     */
    private static IContact contact(final String id, final String name) {
        return new IContact() {
            @Override
            public String getContactId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return name;
            }
        };
    }
}
