/*
 * Shows one saved collection entry in full, taking the CollectionListBean passed in the launching
 * intent. The header always shows the logged-in account's avatar and name, not anyone tied to the
 * entry. The bean's type picks the layout: type 1 shows decoded text, types 2 and 3 show the image
 * (only type 2 opens a full-screen viewer), and types 4 and 5 show a card that opens a web view.
 * The save date is then labelled as today or printed as stored. Every stored string is URL-decoded
 * as UTF-8 before use, and a failed decode only prints a stack trace and leaves that view unset.
 */
package com.zenvora.chat.contact.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.yanxuwen.dragview.DragViewActivity;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.dao.CollectionListBean;
import com.zenvora.chat.uikit.business.session.fragment.DragUrlPicFragment;
import com.zenvora.chat.uikit.common.activity.UI;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Opened from CollectionActivity's list, which puts the tapped bean into the intent under
 * "collection_bean".
 */
public class CollectDetailsActivity extends UI {
    LinearLayout linearLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_detail_activity);
        Util.setStatusBarTintColor(this);
        ImageView back = findViewById(R.id.collection_activity_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle extras = getIntent().getExtras();
        // The extras must hold a CollectionListBean under "collection_bean". The cast and every
        // later branch depend on it, and the bean is captured as final so the click listeners
        // below can read it.
        final CollectionListBean collection_bean = (CollectionListBean) extras.get("collection_bean");
        linearLayout=findViewById(R.id.collection_layout);
        String accid =DemoCache.getAccount();
        // The provider must return info for the current account, because getAvatar and getName are
        // called on the result without a null check.
        NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(accid);
        ImageView iv_avatar = findViewById(R.id.iv_avatar);
        Glide.with(this).asBitmap().load(userInfo.getAvatar()).into(iv_avatar);
        TextView tv_name = findViewById(R.id.tv_name);
        tv_name.setText(userInfo.getName());
        //展示不同的收藏 各自的格式
        final ImageView iv_image = findViewById(R.id.iv_image);
        RelativeLayout text_layout = findViewById(R.id.text_layout);
        final ImageView url_image = findViewById(R.id.url_image);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_des = findViewById(R.id.tv_des);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_time = findViewById(R.id.tv_time);
        // Each branch hides the views the other types use. A type outside 1 to 5 only hides the
        // card, so the other views keep their layout defaults.
        if (collection_bean.type == 1) {
            text_layout.setVisibility(View.GONE);
            tv_content.setVisibility(View.VISIBLE);
            tv_des.setVisibility(View.GONE);
            url_image.setVisibility(View.GONE);
            iv_image.setVisibility(View.GONE);
            // An empty text leaves tv_content as inflated. URLDecoder turns "%20" and "+" into
            // spaces, so "a+b%21" is shown as "a b!".
            if(!TextUtils.isEmpty(collection_bean.getText())){
                try {
                    tv_content.setText(URLDecoder.decode(collection_bean.text, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //文字 直接显示 不能跳转
        } else if (collection_bean.type == 2) {
            text_layout.setVisibility(View.GONE);
            tv_content.setVisibility(View.GONE);
            iv_image.setVisibility(View.VISIBLE);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            //图片 直接显示 点击用dragview查看大图
            try {
                if(!TextUtils.isEmpty(collection_bean.getImage())){
                    Glide.with(this).load(URLDecoder.decode(collection_bean.getImage(),"UTF-8")).into(iv_image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image is checked again at tap time, so an entry with no image does
                    // nothing when tapped.
                    if (collection_bean == null || TextUtils.isEmpty(collection_bean.getImage())) {
                        return;
                    }
                    // DragViewActivity is given parallel lists: the source view to animate from,
                    // the decoded URL shown on that page, and the fragment class that renders it.
                    // All three have one entry, and the viewer starts at index 0.
                    final ArrayList<View> arrayList = new ArrayList();
                    arrayList.add(iv_image);
                    final ArrayList<Object> imageMsgList = new ArrayList();
                    try {
                        imageMsgList.add(URLDecoder.decode(collection_bean.getImage(), "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ArrayList<Class> fragmentClasses = new ArrayList<>();
                    fragmentClasses.add(DragUrlPicFragment.class);
                    DragViewActivity.startActivity(CollectDetailsActivity.this, 0, new DragViewActivity.OnDataListener() {
                        @Override
                        public ArrayList<View> getListView() {
                            return arrayList;
                        }
                        @Override
                        public ArrayList<Object> getListData() {
                            return imageMsgList;
                        }
                        @Override
                        public ArrayList<Class> getListFragmentClass() {
                            return fragmentClasses;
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
            });
        } else if (collection_bean.type == 3) {
            text_layout.setVisibility(View.GONE);
            iv_image.setVisibility(View.VISIBLE);
            iv_image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if(!TextUtils.isEmpty(collection_bean.getImage())){
                try {
                    Glide.with(this).asBitmap().load(URLDecoder.decode(collection_bean.getImage(),"UTF-8")).into(iv_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (collection_bean.type == 4||collection_bean.type==5) {

            text_layout.setVisibility(View.VISIBLE);
            iv_image.setVisibility(View.GONE);

            tv_content.setVisibility(View.GONE);
            url_image.setVisibility(View.GONE);
            tv_des.setVisibility(View.GONE);
            // The thumbnail is shown only when an image URL exists. Otherwise it stays hidden from
            // the step above.
            if (!TextUtils.isEmpty(collection_bean.getImage())) {
                url_image.setVisibility(View.VISIBLE);
                try {
                    Glide.with(this).asBitmap().load(URLDecoder.decode(collection_bean.getImage(), "UTF-8")).into(url_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try {
                // A null or malformed text makes decode throw; the exception is caught and the
                // title keeps its layout default.
                tv_title.setText(URLDecoder.decode(collection_bean.text, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            text_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(URLDecoder.decode(collection_bean.getHtml(),"UTF-8").startsWith("http")||URLDecoder.decode(collection_bean.getHtml(),"UTF-8").startsWith("Http")||URLDecoder.decode(collection_bean.getHtml(),"UTF-8").startsWith("HTTP")){
                            ActivityWebView.start(CollectDetailsActivity.this,URLDecoder.decode(collection_bean.getHtml(),"UTF-8"));

                        }else {
                            ActivityWebView.start(CollectDetailsActivity.this,"http://"+URLDecoder.decode(collection_bean.getHtml(),"UTF-8"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }else {
            text_layout.setVisibility(View.GONE);
        }
        Date date=new Date();
        // Today is formatted to "yyyy-MM-dd" and parsed back, which cuts it to midnight. The
        // stored time is parsed with the same pattern, and any text after the date is ignored. The
        // same date gives a difference of 0 and shows "today". The day before gives exactly
        // 86,400,000 ms, which is not less than one day, so the stored string is shown. A later
        // date gives a negative difference and also counts as today. If parsing fails, tv_time is
        // left unset.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");// add时间格式
        try {

            Date newDate = sdf.parse(sdf.format(date));//取今天日期
            Date oldDate = sdf.parse(collection_bean.getTime());//取 数据库中的日期
            if(newDate.getTime()-oldDate.getTime()<24 * 60 * 60 * 1000){
                tv_time.setText("收藏于 今天");
            }else {
                tv_time.setText("收藏于 "+collection_bean.getTime());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ///设置时间 今天的时间和数据库中的时间比较
    }

    /**
     * Uses the app's external cache directory when shared storage is mounted or cannot be removed.
     * Otherwise it falls back to internal cache, and it returns the directory path as a string.
     */
    public String getDiskCacheDir(Context context) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }
}
