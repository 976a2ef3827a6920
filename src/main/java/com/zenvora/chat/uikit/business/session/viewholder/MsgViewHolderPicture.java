/*
 * Shows an image message as a decoded thumbnail and, when tapped, opens DragViewActivity with a
 * single page. inflateContentView caches the thumbnail view. bindContentView fills that view, and
 * onItemClick hands it to the viewer, so both rely on inflation having happened first.
 */
package com.zenvora.chat.uikit.business.session.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.yanxuwen.dragview.DragViewActivity;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.business.session.fragment.DragPicFragment;
import com.zenvora.chat.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.zenvora.chat.uikit.common.util.media.BitmapDecoder;

import java.util.ArrayList;

/**
 * An image message: its thumbnail; a tap opens it in the picture viewer (DragPicFragment).
 */
public class MsgViewHolderPicture extends MsgViewHolderBase {

    private ImageView thumbnail;

    public MsgViewHolderPicture(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_picture;
    }

    @Override
    protected void inflateContentView() {
        thumbnail = (ImageView) findViewById(R.id.message_item_thumb_thumbnail);
    }

    @Override
    protected void bindContentView() {
        // The cast holds because the factory maps ImageAttachment and its subclasses to this
        // holder. The path points to the locally stored thumbnail.
        String path = ((ImageAttachment) message.getAttachment()).getThumbPath();
        // With no path, the view keeps whatever image it already had. A file that cannot be
        // decoded makes the decoder return null, which clears the image.
        if (path != null) {
            thumbnail.setImageBitmap(BitmapDecoder.decodeSampledForDisplay(path));
        }
    }

    @Override
    protected void onItemClick() {
        // The holder's context must be an Activity or this cast fails. The three lists are
        // parallel with one entry each: the thumbnail view, the message as page data, and
        // DragPicFragment as the page that shows it.
        DragViewActivity.startActivity((Activity) context, 0, new DragViewActivity.OnDataListener() {
            @Override
            public ArrayList<View> getListView() {
                ArrayList<View> views = new ArrayList<>();
                views.add(thumbnail);
                return views;
            }

            @Override
            public ArrayList<Object> getListData() {
                ArrayList<Object> data = new ArrayList<>();
                data.add(message);
                return data;
            }

            @Override
            public ArrayList<Class> getListFragmentClass() {
                ArrayList<Class> classes = new ArrayList<>();
                classes.add(DragPicFragment.class);
                return classes;
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public boolean onBackPressed() {
                return true;
            }

            @Override
            public void init() {
            }
        });
    }
}
