/*
 * Shows one session and sends its messages. onCreateView reads the account, type, customization
 * and anchor from the arguments and loads the session's stored messages into items, bound to a
 * MsgAdapter. It wires the send button and builds one view per action of the customization, giving
 * each action its index and a Container for this screen. Two SDK observers, registered at the end
 * of onCreateView and removed in onDestroyView, keep items current: one replaces a message whose
 * status changed, the other appends received messages of this session. Sending from the text box,
 * or from an action through the Container's proxy, goes through sendMessage, which adds the
 * message locally before the SDK sends it.
 */
package com.zenvora.chat.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.model.session.SessionCustomization;
import com.zenvora.chat.uikit.business.session.actions.BaseAction;
import com.zenvora.chat.uikit.business.session.module.Container;
import com.zenvora.chat.uikit.business.session.module.ModuleProxy;
import com.zenvora.chat.uikit.business.session.module.list.MsgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A session: its messages (shown from the anchor message, if one is given), the text input and the actions of the "+" panel. An action's screen
 * result comes back to the action that asked for it.
 */
public class MessageFragment extends Fragment implements ModuleProxy {

    /**
     * Argument keys; MessageActivity puts its intent extras under these same keys and hands them
     * over as the arguments.
     */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CUSTOMIZATION = "customization";
    public static final String EXTRA_ANCHOR = "anchor";

    protected String sessionId;

    protected SessionTypeEnum sessionType;

    /**
     * The adapter's backing list: stored messages first, then sent and received ones appended as
     * they come. The observers and sendMessage change it and call notifyDataSetChanged afterwards.
     */
    private final List<IMMessage> items = new ArrayList<>();

    private SessionCustomization customization;

    /**
     * Empty unless a customization is given; then it is the customization's own list, and an
     * action's place in it is the index encoded in its request codes.
     */
    private List<BaseAction> actions = new ArrayList<>();

    private MsgAdapter adapter;

    private ListView messageListView;

    /**
     * Replaces each entry that isTheSame as the updated message with the new object, so a change
     * such as a failed status shows; if nothing matches, the list stays as it is.
     */
    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isTheSame(message)) {
                    items.set(i, message);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /** Messages received for this session join the list; the newest is shown. */
    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            boolean added = false;
            for (IMMessage m : messages) {
                // Received messages from other sessions are ignored; a batch with none for this
                // session causes no refresh or scroll.
                if (m.getSessionType() == sessionType && sessionId.equals(m.getSessionId())) {
                    items.add(m);
                    added = true;
                }
            }
            if (added) {
                adapter.notifyDataSetChanged();
                messageListView.setSelection(items.size() - 1);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        sessionId = arguments.getString(EXTRA_ACCOUNT);
        sessionType = (SessionTypeEnum) arguments.getSerializable(EXTRA_TYPE);
        customization = (SessionCustomization) arguments.getSerializable(EXTRA_CUSTOMIZATION);
        if (customization != null) {
            actions = customization.actions;
        }

        View root = inflater.inflate(R.layout.nim_message_fragment, container, false);
        Container c = new Container(getActivity(), sessionId, sessionType, this);
        // Stored messages are queried once, here; the adapter is built on items itself, so later
        // changes to items show after a notify.
        items.addAll(NIMClient.getService(MsgService.class).queryMessageListBySession(sessionId, sessionType));
        adapter = new MsgAdapter(items, c);
        messageListView = root.findViewById(R.id.messageListView);
        messageListView.setAdapter(adapter);
        IMMessage anchor = (IMMessage) arguments.getSerializable(EXTRA_ANCHOR);
        // The selection is set at each match, so the last matching entry wins; no anchor, or no
        // match, leaves the list at its default position.
        for (int i = 0; anchor != null && i < items.size(); i++) {
            if (items.get(i).isTheSame(anchor)) {
                messageListView.setSelection(i);
            }
        }

        final EditText editText = root.findViewById(R.id.editTextMessage);
        root.findViewById(R.id.buttonSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Blank or whitespace-only text is not sent, but non-blank text is sent untrimmed;
                // the box is cleared only when sendMessage accepts the message.
                if (!TextUtils.isEmpty(text.trim())
                        && sendMessage(MessageBuilder.createTextMessage(sessionId, sessionType, text))) {
                    editText.setText("");
                }
            }
        });

        final LinearLayout actionsLayout = root.findViewById(R.id.actionsLayout);
        root.findViewById(R.id.buttonMoreFuntionInText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionsLayout.setVisibility(actionsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        for (int i = 0; i < actions.size(); i++) {
            final BaseAction action = actions.get(i);
            // The index must be set before the action makes request codes, because makeRequestCode
            // puts index+1 in the bits above the low 8; the action keeps the Container only
            // weakly.
            action.setIndex(i);
            action.setContainer(c);
            TextView item = (TextView) inflater.inflate(R.layout.nim_actions_item, actionsLayout, false);
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setText(action.getTitleId());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onClick();
                }
            });
            actionsLayout.addView(item);
        }

        // Registered here and removed in onDestroyView with false, so the observers fire only
        // while the view and adapter exist.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
        return root;
    }

    @Override
    public void onDestroyView() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        super.onDestroyView();
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        // A subclass overriding isAllowSendMessage can refuse a message; then nothing is added or
        // sent, and the false return keeps the text box's text.
        if (!isAllowSendMessage(message)) {
            return false;
        }
        items.add(message);
        // The message is appended and shown before the SDK reports its status; statusObserver
        // later swaps in the updated copy.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
        adapter.notifyDataSetChanged();
        messageListView.setSelection(items.size() - 1);
        return true;
    }

    public boolean isAllowSendMessage(IMMessage message) {
        return true;
    }

    /** A result whose request code an action made goes back to that action; any other to the customization. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Decodes codes from BaseAction.makeRequestCode: the action at index 2 asking with code 5
        // made ((2+1)<<8)+5 = 773; 773>>8 is 3, giving index 2, and 773&0xff gives back 5. A code
        // below 256, say 42, gives index -1 and goes to the customization unchanged, as does an
        // index past the end of actions.
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < actions.size()) {
            actions.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        } else if (customization != null) {
            customization.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }
}
