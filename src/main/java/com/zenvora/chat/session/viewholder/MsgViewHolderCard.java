/*
 * Shows a contact-card message as the card's avatar and nickname and opens that user's profile on
 * tap. All data comes from the message's CardAttachment, read at bind time and again at click
 * time.
 */
package com.zenvora.chat.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvora.chat.R;
import com.zenvora.chat.contact.activity.UserProfileActivity;
import com.zenvora.chat.session.extension.CardAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderCard extends MsgViewHolderBase {
    private ImageView nim_user_head_image;
    private TextView nim_user_nick;
    private CardAttachment cardAttachment;

    public MsgViewHolderCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_card;
    }

    @Override
    protected void inflateContentView() {
        nim_user_head_image = (ImageView) findViewById(R.id.nim_user_head_image);
        nim_user_nick = (TextView) findViewById(R.id.nim_user_nick);
    }

    @Override
    protected void bindContentView() {
        // Precondition: the attachment must be a CardAttachment, or the cast throws.
        CardAttachment cardAttachment = (CardAttachment) message.getAttachment();
        nim_user_nick.setText(cardAttachment.getNick());
        String avatar = cardAttachment.getImageUrl();
        // The avatar is center-cropped into a square sized by max_bubble_width. getDimension
        // returns a float in pixels, so a value of 200.7 truncates to 200. The default avatar
        // shows while loading and when the load fails.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.nim_avatar_default)
                .error(R.drawable.nim_avatar_default)
                .override((int) NimUIKit.getContext().getResources().getDimension(R.dimen.max_bubble_width), (int) NimUIKit.getContext().getResources().
                        getDimension(R.dimen.max_bubble_width));
        Glide.with(context).asBitmap().load(avatar).apply(options).into( nim_user_head_image);
    }

    /**
     * Transparent bubble so that only the card layout's own look shows.
     */
    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected void onItemClick() {
        CardAttachment cardAttachment = (CardAttachment) message.getAttachment();
        // Opens the profile of the account id carried in the card, not the profile of the message
        // sender.
        UserProfileActivity.start(context, cardAttachment.getAccid());
    }
}
