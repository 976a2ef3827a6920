/*
 * Shows a shared-link card with the same layout, image loading and transparent backgrounds as the
 * shared-app card. A tap opens the attachment's web URL in ActivityWebView, and the message can be
 * collected into favourites.
 */
package com.zenvora.chat.session.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvora.chat.R;
import com.zenvora.chat.contact.activity.ActivityWebView;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.session.extension.ShareLinkAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.dao.CollectionHelper;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderShareLink extends MsgViewHolderBase {
    private ImageView share_web_icon_a;
    private ImageView share_web_icon_b;
    private TextView share_web_title;
    private TextView share_web_content;
    private TextView share_web_appname;
    private ShareAppAttachment shareLinkAttachment;


    public MsgViewHolderShareLink(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_share;
    }

    @Override
    protected void inflateContentView() {
        share_web_icon_a = (ImageView) findViewById(R.id.share_web_icon_a);
        share_web_icon_b = (ImageView) findViewById(R.id.share_web_icon_b);
        share_web_title = (TextView) findViewById(R.id.share_web_title);
        share_web_content = (TextView) findViewById(R.id.share_web_content);
        share_web_appname = (TextView) findViewById(R.id.share_web_appname);
    }

    @Override
    protected void bindContentView() {
        ShareLinkAttachment shareLinkAttachment = (ShareLinkAttachment) message.getAttachment();
        // Unlike the shared-app card, the title is set as given, with no truncation.
        share_web_title.setText(shareLinkAttachment.getTitle());
        share_web_content.setText(shareLinkAttachment.getContent());
        share_web_appname.setText(shareLinkAttachment.getAppname());
        // icon_b holds the app icon and icon_a the link's image, each loaded into its own view.
        String icon_b = shareLinkAttachment.getAppicon();
        String icon_a = shareLinkAttachment.getImageData();

        // Both images are centre-cropped into a square max_bubble_width pixels wide, with the
        // default avatar as placeholder and error image.
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.nim_avatar_default)
                .error(R.drawable.nim_avatar_default)
                .override((int)NimUIKit.getContext().getResources().getDimension(R.dimen.max_bubble_width), (int)NimUIKit.getContext().getResources().getDimension(R.dimen.max_bubble_width));
        Glide.with(context)
                .asBitmap()
                .load(icon_b)
                .apply(requestOptions)
                .into(share_web_icon_b);

        Glide.with(context)
                .asBitmap()
                .load(icon_a)
                .apply(requestOptions)
                .into(share_web_icon_a);
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
    /**
     * The URL is read from the attachment at tap time, so it belongs to the message bound when the
     * row is tapped, and it is passed to the web view unchanged.
     */
    @Override
    protected void onItemClick() {
        ShareLinkAttachment shareLinkAttachment = (ShareLinkAttachment)message.getAttachment();
        ActivityWebView.start(context, shareLinkAttachment.getWeburl());
    }

    @Override
    protected boolean collectable() {
        return true;
    }

    /**
     * Collected as type 5, in the fields the favourites screens and CollectAction read back; a missing
     * description or URL as an empty text, since CollectionHelper encodes both.
     */
    @Override
    protected void collect(String time) {
        ShareLinkAttachment a = (ShareLinkAttachment) message.getAttachment();
        new CollectionHelper(context, 5, time, a.getWeburl() == null ? "" : a.getWeburl(),
                a.getContent() == null ? "" : a.getContent(), NimUIKit.getAccount(), null,
                a.getImageData(), a.getTitle(), a.getAppicon(), a.getAppname(), a.getExtention());
    }
}
