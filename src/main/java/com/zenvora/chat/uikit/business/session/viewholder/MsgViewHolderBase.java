/*
 * Builds the view of one message. getView inflates the shared item layout, inflates the subclass's
 * content layout into its frame, then lets the subclass find its views. It sets the avatar,
 * alignment, bubble, failure mark and click handlers from the message, and last lets the subclass
 * fill in the content. Subclasses adjust the frame through the is... hooks and the background
 * methods. A long click on a text or image opens a one-item menu that saves the message to the
 * favourites through CollectionHelper.
 */
package com.zenvora.chat.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.dao.CollectionHelper;
import com.zenvora.chat.uikit.common.ui.imageview.HeadImageView;
import com.zenvora.chat.uikit.common.ui.dialog.CustomAlertDialog;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message in the list: the sender's avatar, the bubble, and the content a subclass puts in it.
 */
public abstract class MsgViewHolderBase {

    protected final BaseMultiItemFetchLoadAdapter adapter;
    protected Context context;
    protected View view;
    /**
     * Set by each getView call; the hooks and collect read the message of the latest call.
     */
    protected IMMessage message;

    public MsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    /**
     * A new item view is inflated on every call and none is reused. The content layout is inflated
     * before inflateContentView, and bindContentView runs last, after the frame is set up, so
     * subclasses can rely on their views existing.
     */
    public View getView(ViewGroup parent, IMMessage message) {
        this.message = message;
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        FrameLayout content = view.findViewById(R.id.message_item_content);
        LayoutInflater.from(context).inflate(getContentResId(), content, true);
        inflateContentView();

        boolean received = isReceivedMessage();
        HeadImageView left = view.findViewById(R.id.message_item_portrait_left);
        HeadImageView right = view.findViewById(R.id.message_item_portrait_right);
        HeadImageView head = received ? left : right;
        // Both avatars start hidden, so at most the side matching the direction shows: left for a
        // received message, right for a sent one.
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        // A middle item shows no avatar, is centred and gets no bubble, whatever isShowHeadImage
        // and isShowBubble return.
        if (!isMiddleItem() && isShowHeadImage()) {
            head.setVisibility(View.VISIBLE);
            head.loadBuddyAvatar(message.getFromAccount());
        }
        ((LinearLayout) view.findViewById(R.id.message_item_body)).setGravity(isMiddleItem()
                ? Gravity.CENTER_HORIZONTAL : received ? Gravity.LEFT : Gravity.RIGHT);
        if (isShowBubble() && !isMiddleItem()) {
            content.setBackgroundResource(received ? leftBackground() : rightBackground());
        }
        // The alert mark shows only for status fail; every other status hides it.
        view.findViewById(R.id.message_item_alert).setVisibility(
                message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false for a message that can't be collected leaves the long click
                // unconsumed.
                return onItemLongClick();
            }
        });
        bindContentView();
        return view;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /** Shows the item again, e.g. after its state changed. */
    public void refreshCurrentItem() {
        // Refreshes the whole adapter, not just this item.
        adapter.notifyDataSetChanged();
    }

    public BaseMultiItemFetchLoadAdapter getAdapter() {
        return adapter;
    }

    protected int leftBackground() {
        return R.drawable.nim_message_item_left;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_item_right;
    }

    protected void onItemClick() {
    }

    /** The menu of a message the favourites can hold: 收藏 adds the message to them. */
    protected boolean onItemLongClick() {
        if (!collectable()) {
            return false;
        }
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.addItem("收藏", new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                // The stored time is the local time when the menu item is tapped, formatted as
                // yyyy-MM-dd HH:mm:ss, not the time the message was sent.
                collect(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
        });
        dialog.show();
        return true;
    }

    /** Whether collect() saves this message: a text or an image. */
    protected boolean collectable() {
        return message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.image;
    }

    /** Adds the message to the favourites: a text as text, an image with its picture's URL. */
    protected void collect(String time) {
        // Texts pass 1 and images pass 2 as the first number, with the text or the image's URL in
        // different argument places, and the current account in both. Other types do nothing,
        // matching collectable.
        if (message.getMsgType() == MsgTypeEnum.text) {
            new CollectionHelper(context, 1, time, null, message.getContent(), NimUIKit.getAccount(), null, null, null, null, null, null);
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            new CollectionHelper(context, 2, time, null, null, NimUIKit.getAccount(),
                    ((ImageAttachment) message.getAttachment()).getUrl(), null, null, null, null, null);
        }
    }

    protected boolean shouldDisplayReceipt() {
        return true;
    }

    protected boolean isMiddleItem() {
        return false;
    }

    protected boolean isShowBubble() {
        return true;
    }

    protected boolean isShowHeadImage() {
        return true;
    }
}
