/*
 * An ImageView that shows a user's avatar. It looks up the profile through the UI kit's user info
 * provider and loads the avatar URL with Glide.
 */
package com.zenvora.chat.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvora.chat.uikit.R;
import com.zenvora.chat.uikit.api.NimUIKit;

/**
 * An avatar: the user's picture, or the default avatar while there is none.
 */
public class HeadImageView extends ImageView {

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadBuddyAvatar(String account) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
        String url = userInfo != null ? userInfo.getAvatar() : null;
        // The default avatar is set first. A reused view therefore never keeps a previous user's
        // picture, whether the new one is still loading or there is no URL at all.
        setImageResource(R.drawable.nim_avatar_default);
        if (!TextUtils.isEmpty(url)) {
            // With the application context, Glide ties the request to the app's lifecycle rather
            // than an activity's. The placeholder and the error image are both the default avatar,
            // and the picture is center-cropped.
            Glide.with(getContext().getApplicationContext()).asBitmap().load(url)
                    .apply(new RequestOptions().centerCrop().placeholder(R.drawable.nim_avatar_default)
                            .error(R.drawable.nim_avatar_default))
                    .into(this);
        }
    }
}
