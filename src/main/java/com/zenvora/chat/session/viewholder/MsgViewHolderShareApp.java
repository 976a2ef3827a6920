package com.zenvora.chat.session.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenvora.chat.R;
import com.zenvora.chat.main.activity.ShareDetailActivity;
import com.zenvora.chat.session.extension.ShareAppAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.dao.CollectionHelper;
import com.zenvora.chat.uikit.business.session.viewholder.MsgViewHolderBase;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;

public class MsgViewHolderShareApp extends MsgViewHolderBase {
    private ImageView share_web_icon_a;
    private ImageView share_web_icon_b;
    private TextView share_web_title;
    private TextView share_web_content;
    private TextView share_web_appname;
    private ShareAppAttachment shareAppAttachment;

    public MsgViewHolderShareApp(BaseMultiItemFetchLoadAdapter adapter) {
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
        ShareAppAttachment shareAppAttachment = (ShareAppAttachment) message.getAttachment();
        String title = shareAppAttachment.getTitle();
        // Titles of 30 or more characters are cut to their first 30 characters plus "...", so a
        // 30-character title becomes 33 characters. Shorter or null titles are set unchanged.
        if (title != null && title.length() >= 30){
            String substring = title.substring(0, 30);
            substring = substring+"...";
            share_web_title.setText(substring);
        }else {
            share_web_title.setText(title);
        }

        share_web_content.setText(shareAppAttachment.getContent());
        share_web_appname.setText(shareAppAttachment.getAppname());
        // icon_b holds the app icon and icon_a the shared image, and both load with the same
        // request options.
        String icon_b = shareAppAttachment.getAppicon();
        String icon_a = shareAppAttachment.getImageData();

        // Both images are centre-cropped into a square max_bubble_width pixels wide. The default
        // avatar shows while loading and when loading fails.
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
     * The attachment is read again at tap time, so the extras come from the message bound when the
     * row is tapped.
     */
    @Override
    protected void onItemClick() {
        ShareAppAttachment shareAppAttachment = (ShareAppAttachment)message.getAttachment();
        String param = shareAppAttachment.getExtention();
        System.out.println(param);
        Intent intent = new Intent(context, ShareDetailActivity.class);
        // The new-task flag lets startActivity work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设定activity的动作
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("app_name",shareAppAttachment.getAppname());
        intent.putExtra("app_title",shareAppAttachment.getTitle());
        intent.putExtra("app_icon",shareAppAttachment.getImageData());
        intent.putExtra("app_desc",shareAppAttachment.getContent());
        intent.putExtra("download_url",shareAppAttachment.getWeburl());
        String[] params = (param == null ? "" : param).split("&");
        intent.putExtra("app_key",params[0]);
        if (params.length == 1){
            intent.setData(Uri.parse("paraches://"+params[0]));
        }else if(params.length == 2){
            intent.setData(Uri.parse("paraches://"+params[0]+"?extention="+params[1]));
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean collectable() {
        return true;
    }

    /**
     * Collected as type 4, in the fields the favourites screens and CollectAction read back; a missing
     * description or URL as an empty text, since CollectionHelper encodes both.
     */
    @Override
    protected void collect(String time) {
        ShareAppAttachment a = (ShareAppAttachment) message.getAttachment();
        new CollectionHelper(context, 4, time, a.getWeburl() == null ? "" : a.getWeburl(),
                a.getContent() == null ? "" : a.getContent(), NimUIKit.getAccount(), null,
                a.getImageData(), a.getTitle(), a.getAppicon(), a.getAppname(), a.getExtention());
    }
}
