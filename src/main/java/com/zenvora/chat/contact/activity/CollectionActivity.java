/*
 * Lists the current account's saved collection entries as the server returns them. onCreate posts
 * the account id on a background thread, and the response string goes through a Message to the
 * handler on the main thread. The handler parses each entry into a CollectionListBean, refills
 * mList and rebuilds mListShow in reverse order for the adapter to draw. Tapping a row opens type
 * 5 links in a web view and every other type in CollectDetailsActivity. Long-pressing a row offers
 * delete and forward. Delete removes the matching local row, deletes the entry on the server by
 * its server id, then refetches through the same handler. Forward builds a share bundle for
 * ShareActivity. mList and mListShow are only changed on the main thread.
 */
package com.zenvora.chat.contact.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.main.activity.ShareActivity;
import com.zenvora.chat.uikit.HttpUtils;
import com.zenvora.chat.uikit.RxTool;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.dao.CollectionDao;
import com.zenvora.chat.uikit.business.dao.CollectionListBean;
import com.zenvora.chat.uikit.common.activity.UI;
import com.zenvora.chat.uikit.common.ui.dialog.CustomAlertDialog;
import com.zenvora.chat.uikit.impl.NimUIKitImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends UI {
    /**
     * Local collection store, used here only to remove the matching local row when an entry is
     * deleted.
     */
    private CollectionDao mDao;
    private CollectionAdapter mCollectionAdapter;
    private ListView mListView;
    /**
     * Entries in the order the server returned them; cleared and refilled on every successful
     * fetch.
     */
    private List<CollectionListBean> mList;
    /**
     * mList reversed, so the last entry the server returned is drawn first; this is the only list
     * the adapter reads.
     */
    private List<CollectionListBean> mListShow;
    private int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_acticity);
        Util.setStatusBarTintColor(this);
        mListView = findViewById(R.id.collection_listView);
        ImageView iv = findViewById(R.id.collection_activity_back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
       mList = new ArrayList<>();
        mListShow = new ArrayList<>();
        mDao = new CollectionDao(CollectionActivity.this);
        if (mList.size() != 0) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                mListShow.add(mList.get(i));
            }
        }
        //获取用户的uid  加密

        String url = NimUIKitImpl.getServerUrl() + "/g2/collect/select";
        // The request body is the JSON object {"accid": <current account>}.
        Map map = new HashMap<>();
        map.put("accid", DemoCache.getAccount());
        final JSONObject jsonstr = new JSONObject(map);
        RxTool.Md5("accid=" + DemoCache.getAccount() + "&solt=" + "YOUR_SALT_HERE");
        // Network calls cannot run on the Android main thread, so the request runs on a plain
        // thread. Only the response string is handed back, through the handler, for parsing and
        // list updates on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = HttpUtils.RequestHttpPost4Share(url, jsonstr.toString());
                Log.i("xxxxxxx", "Runnable1  " + res);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("data", res);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
        // The adapter is created after the thread starts. The handler runs on the main looper only
        // after onCreate returns, so mCollectionAdapter is set before notifyDataSetChanged can be
        // reached.
        mCollectionAdapter = new CollectionAdapter();
        mListView.setAdapter(mCollectionAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs it.
     * Field initializers run while the activity is constructed on the main thread, so every
     * message lands there. The first fetch and the refetch after a delete both send their response
     * string here under "data".
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String res = data.getString("data");
            //res就是我们的服务器返回过来的json字符串集合，解析后，将其数据显示在界面上即可
            try {
                JSONObject json = new JSONObject(res); //将json字符串转换为json对象
                // Only errno "0" replaces the list. org.json's getString also turns a numeric 0
                // into "0". Any other errno leaves the current list and screen unchanged, with no
                // message to the user.
                String errno = json.getString("errno");
                if("0".equals(errno)){
                    JSONArray datas = json.getJSONArray("data");
                    mList.clear();
                    for(int i=0; i< datas.length(); i++){
                        // Each element is read as text and parsed again as an object. Its "id" is
                        // the server id kept for deletion, and its "content" is a JSON string
                        // parsed separately and passed to parseJson to fill the bean.
                        String js = datas.getString(i);

                        JSONObject obj = new JSONObject(js);
                        int serId = obj.getInt("id");
                        JSONObject contentObj;
                        try {
                            contentObj = new JSONObject(obj.getString("content"));
                        } catch (JSONException e) { // 单条内容损坏只跳过这一条
                            e.printStackTrace();
                            continue;
                        }
                        CollectionListBean bean = new CollectionListBean();
                        bean.setSerId(serId);
                        bean.parseJson(contentObj);

                        mList.add(bean);
                        Log.i("xxxxxxx",js);

                    }
                    // Rebuilds the reversed copy: server order A, B, C is shown as C, B, A.
                    // Clearing first keeps a refetch from adding duplicate rows.
                    mListShow.clear();
                    if (mList.size() != 0) {
                        for (int i = mList.size() - 1; i >= 0; i--) {
                            mListShow.add(mList.get(i));
                        }
                    }
                    mCollectionAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) { // res 为 null（请求失败）或无法解析
                e.printStackTrace();
                Toast.makeText(CollectionActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        }
    };


    /**
     * Draws one row per mListShow entry and attaches the click and long-press actions for that
     * entry.
     */
    private class CollectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 0 == mListShow.size() ? 0 : mListShow.size();
        }

        @Override
        public Object getItem(int position) {
            return mListShow.get(position);

        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position, so it changes whenever the list is reordered or
            // refetched.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder_Collection mHolder;
            // A new row inflates the layout, and the holder constructor stores itself as the
            // view's tag. A recycled row gets its holder back from that tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(CollectionActivity.this).inflate(R.layout.item_collection, parent, false);
                mHolder = new ViewHolder_Collection(convertView);
            } else {
                mHolder = (ViewHolder_Collection) convertView.getTag();
            }
            final CollectionListBean mCollectionBean = mListShow.get(position);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// add时间格式
            // The label is cleared first so a recycled row does not keep the previous entry's date
            // when parsing fails. The today test works as in CollectDetailsActivity: under one day
            // from midnight today shows "今天"; otherwise the stored string is shown.
            mHolder.tv_times.setText("");
            try {
                Date newDate = sdf.parse(sdf.format(date));//取今天日期
                Date oldDate = sdf.parse(mCollectionBean.getTime());//取 数据库中的日期
                if (newDate.getTime() - oldDate.getTime() < 24 * 60 * 60 * 1000) {
                    mHolder.tv_times.setText("今天");
                } else {
                    mHolder.tv_times.setText(mCollectionBean.getTime());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            String accid = DemoCache.getAccount();
            // Every row shows the logged-in account's avatar and name, and the provider must
            // return info for it.
            NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(accid);

            Glide.with(CollectionActivity.this).asBitmap().load(userInfo.getAvatar()).into(mHolder.iv_avatar);
            mHolder.tv_title.setText(userInfo.getName());
            //在这里 根据type来设置收藏类型
            if (mCollectionBean.type == 1) {
                mHolder.textLayout.setVisibility(View.VISIBLE);
                mHolder.tv_content.setVisibility(View.VISIBLE);
                mHolder.iv_content_icon.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(mCollectionBean.getText())){
                    try {
                        mHolder.tv_content.setText(URLDecoder.decode(mCollectionBean.text, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            } else if (mCollectionBean.type == 2) {
                mHolder.textLayout.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.VISIBLE);
                mHolder.iv_image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                if(!TextUtils.isEmpty(mCollectionBean.getImage())){
                    try {
                        Glide.with(CollectionActivity.this).asBitmap().load(URLDecoder.decode(mCollectionBean.getImage(),"UTF-8")).into(mHolder.iv_image1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Glide.with(CollectionActivity.this).clear(mHolder.iv_image1);
                }

            } else if (mCollectionBean.type == 3) {
                mHolder.textLayout.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.VISIBLE);
                mHolder.iv_image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                if(!TextUtils.isEmpty(mCollectionBean.getImage())){
                    try {
                        Glide.with(CollectionActivity.this).asBitmap().load(URLDecoder.decode(mCollectionBean.getImage(),"UTF-8")).into(mHolder.iv_image1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    Glide.with(CollectionActivity.this).clear(mHolder.iv_image1);
                }

            } else if (mCollectionBean.type == 4||mCollectionBean.type==5) {
                // For types 4 and 5 the icon is hidden first and shown again only when an image
                // URL exists. The decoded text goes into tv_content as the card's line.
                mHolder.textLayout.setVisibility(View.VISIBLE);//type==4 type==5
                mHolder.iv_content_icon.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.GONE);
                try {
                    mHolder.tv_content.setText(URLDecoder.decode(mCollectionBean.text, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(mCollectionBean.getImage())) {
                    mHolder.iv_content_icon.setVisibility(View.VISIBLE);
                    try {
                        Glide.with(CollectionActivity.this).asBitmap().load(URLDecoder.decode(mCollectionBean.getImage(),"UTF-8")).into(mHolder.iv_content_icon);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            //item的点击和 长按事件
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Type 5 entries skip the detail screen and open their decoded link directly.
                    // An empty link makes the tap do nothing. Every other type opens
                    // CollectDetailsActivity with the bean under the key that screen reads.
                    if (mCollectionBean.type == 5) {
                        if (!TextUtils.isEmpty(mCollectionBean.getHtml())) {
                            Uri uri = Uri.parse(URLDecoder.decode(mCollectionBean.getHtml()));
                            ActivityWebView.start(CollectionActivity.this, uri.toString());
                        }
                    } else {
                        Intent intent = new Intent(CollectionActivity.this, CollectDetailsActivity.class);
                        intent.putExtra("collection_bean", mCollectionBean);
                        startActivity(intent);
                    }

                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so the row's click action does not also
                // fire.
                @Override
                public boolean onLongClick(View v) {
                    CustomAlertDialog alertDialog = new CustomAlertDialog(CollectionActivity.this);
                    alertDialog.addItem("删除", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            // 列表来自服务器，没有本地 id：按类型和收藏时间删除本地那一条
                            for (CollectionListBean local : mDao.findAll()) {
                                if (local.type == mCollectionBean.type && TextUtils.equals(local.time, mCollectionBean.time)) {
                                    mDao.delete(local.id);
                                    break;
                                }
                            }
                            Log.i("xxxxxxx", "Runnable2  " + mCollectionBean.toString());
                            // 按 serId 删除服务器上的收藏(json方式)，然后重新拉取列表
                            String url = NimUIKitImpl.getServerUrl() + "/g2/collect/select";
                            // The delete request body is {"id": serId}. If put fails, the object
                            // stays empty and is still sent.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("id", mCollectionBean.getSerId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Map map = new HashMap<>();
                            map.put("accid", DemoCache.getAccount());
                            final JSONObject jsonstr = new JSONObject(map);
                            // Delete and refetch run one after the other on the same thread, so
                            // the list request is sent only after the delete call returns. The
                            // refetch response goes to the same handler, which replaces the list.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("xxxxxxx", "Runnable2  " + object.toString());
                                    String res = HttpUtils.RequestHttpPost4Share("https://api.service.example/g2/collect/delete", object.toString());
                                    Log.i("xxxxxxx", "Runnable2  " + res);
                                    String res2 = HttpUtils.RequestHttpPost4Share(url, jsonstr.toString());
                                    Log.i("xxxxxxx", "Runnable2  " + res2);
                                    Message msg = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("data", res2);
                                    msg.setData(data);
                                    handler.sendMessage(msg);
                                }
                            }).start();
                        }
                    });
                    // Forwarding fills a Bundle by type. Type 1 sends its decoded text as
                    // "t_text". Types 4 and 5 send their icon, title, description and link as
                    // "t_game" or "t_link", and empty fields are left out. Types 2 and 3 only show
                    // a toast.
                    alertDialog.addItem("转发", new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            Bundle bundle = new Bundle();
                            if (mCollectionBean.type == 1) {
                                bundle.putString("text_content", URLDecoder.decode(mCollectionBean.getText()));
                                bundle.putString("share_type", "t_text");
                            } else if (mCollectionBean.type == 2) {
                                Toast.makeText(CollectionActivity.this, "图片暂不支持转发！", Toast.LENGTH_SHORT).show();
                            } else if (mCollectionBean.type == 3) {
                                Toast.makeText(CollectionActivity.this, "视频暂不支持转发！", Toast.LENGTH_SHORT).show();
                            } else if (mCollectionBean.type == 4) {
                                if(!TextUtils.isEmpty(mCollectionBean.getImage())){
                                    bundle.putString("icon_a", URLDecoder.decode(mCollectionBean.getImage()));

                                }
                                if(!TextUtils.isEmpty(mCollectionBean.getHtml_title())){
                                    bundle.putString("cj_object_title", URLDecoder.decode(mCollectionBean.getHtml_title()));

                                }

                                if(!TextUtils.isEmpty(mCollectionBean.getText())){
                                    bundle.putString("cj_object_desc", URLDecoder.decode(mCollectionBean.getText()));
                                }
                                if(!TextUtils.isEmpty(mCollectionBean.getHtml())){
                                    bundle.putString("game_download_url", URLDecoder.decode(mCollectionBean.getHtml()));
                                }
                                bundle.putString("share_type", "t_game");
                            } else if (mCollectionBean.type == 5) {
                                if(!TextUtils.isEmpty(mCollectionBean.getImage())){
                                    bundle.putString("icon_a", URLDecoder.decode(mCollectionBean.getImage()));
                                }
                                if(!TextUtils.isEmpty(mCollectionBean.getHtml_title())){
                                    bundle.putString("cj_object_title", URLDecoder.decode(mCollectionBean.getHtml_title()));
                                }

                                if(!TextUtils.isEmpty(mCollectionBean.getText())){
                                    bundle.putString("cj_object_desc", URLDecoder.decode(mCollectionBean.getText()));
                                }

                                if(!TextUtils.isEmpty(mCollectionBean.getHtml())){
                                    bundle.putString("game_download_url", URLDecoder.decode(mCollectionBean.getHtml()));
                                }
                                if(!TextUtils.isEmpty(mCollectionBean.getHtml())){
                                    bundle.putString("game_download_url",  URLDecoder.decode(mCollectionBean.getHtml()));
                                }
                                bundle.putString("share_type", "t_link");

                            }
                            // share_type is set only for types 1, 4 and 5, so ShareActivity is not
                            // opened after the image and video toasts or for any other type.
                            if(!TextUtils.isEmpty(bundle.getString("share_type"))){
                                ShareActivity.start(CollectionActivity.this, bundle);
                            }

                        }
                    });

                    alertDialog.show();

                    return true;
                }
            });

            return convertView;

        }
    }

    /**
     * Looks up a row's child views once and stores itself as the row's tag, which getView reads
     * back when the row is recycled.
     */
    private class ViewHolder_Collection {

        TextView tv_title, tv_times, tv_content;
        ImageView iv_image1;
        ImageView iv_avatar;
        ImageView iv_content_icon;
        View convertView;
        LinearLayout imageLayout, textLayout;

        public ViewHolder_Collection(View convertView) {
            this.convertView = convertView;
            tv_times = convertView.findViewById(R.id.tv_common_times);
            tv_title = convertView.findViewById(R.id.tv_common_title);
            iv_image1 = convertView.findViewById(R.id.iv_image1);
            iv_avatar = convertView.findViewById(R.id.iv_common_avatar);
            iv_content_icon = convertView.findViewById(R.id.iv_content_icon);
            tv_content = convertView.findViewById(R.id.tv_common_content);
            imageLayout = convertView.findViewById(R.id.ll_images);
            textLayout = convertView.findViewById(R.id.ll_text);
            convertView.setTag(this);
        }
    }
}
