/*
 * Shows the logged-in account's saved collection items in a list and hands a tapped item back to
 * the calling screen as a share result. initView starts a background thread that posts the account
 * id to the collect/select endpoint and passes the raw reply to the handler in a Message bundle
 * under the key "data". The handler runs on the main thread, parses each entry into a
 * CollectionListBean in mList, copies the list reversed into mListShow and refreshes the adapter.
 * The adapter draws each row from mListShow according to the item type. Tapping a row packs that
 * item's fields into a result Intent and finishes the activity, except for types 2 and 3, which
 * only show a toast.
 */
package com.zenvora.chat.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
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
import com.zenvora.chat.uikit.HttpUtils;
import com.zenvora.chat.uikit.RxTool;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.dao.CollectionDao;
import com.zenvora.chat.uikit.business.dao.CollectionListBean;
import com.zenvora.chat.uikit.common.activity.UI;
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

public class CollectionActivity2 extends UI {

    private ListView mListView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Items in the order the server's data array lists them; cleared and refilled on each reply
     * whose errno is "0".
     */
    private List<CollectionListBean> mList;
    /**
     * The list the adapter reads, which is mList reversed, so the last entry of the server's array
     * becomes the first row.
     */
    private List<CollectionListBean> mListShow;
    private CollectionDao mDao;
    private CollectionAdapter mCollectionAdapter;

    /**
     * The layout has to be set before initView, because initView looks up the list view and the
     * back button by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_acticity);

        Util.setStatusBarTintColor(this);

        initView();
    }

    /**
     * The thread is started before the adapter exists, but its reply is delivered through the main
     * looper, which is still busy running onCreate, so handleMessage cannot run before
     * mCollectionAdapter is set.
     */
    private void initView() {
        mListView = findViewById(R.id.collection_listView);
        ImageView iv = findViewById(R.id.collection_activity_back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        mList = new ArrayList<>();
        mListShow = new ArrayList<>();
        mDao = new CollectionDao(this);
        if (mList.size() != 0) {
            for (int i = mList.size() - 1; i >= 0; i--) {
                mListShow.add(mList.get(i));
            }
        }
        // The request body is a JSON object with the single field accid, holding the current
        // account, for example {"accid":"abc"}.
        String url = NimUIKitImpl.getServerUrl() + "/g2/collect/select";
        Map<String, String> map = new HashMap<>();
        map.put("accid", DemoCache.getAccount());
        final JSONObject jsonstr = new JSONObject(map);
        RxTool.Md5("accid=" + DemoCache.getAccount() + "&solt=YOUR_SALT");
        // The network call runs off the main thread, where Android forbids network access; the
        // result goes back through the handler instead of touching views from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Whatever string comes back, including an error reply, is forwarded unchanged,
                // and the handler does all of the checking.
                String res = HttpUtils.RequestHttpPost4Share(url, jsonstr.toString());
                Log.i("xxxxxxx", "Runnable1  " + res);
                // The handler reads only the "data" string from the bundle, so no what code is set
                // on the message.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("data", res);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
        mCollectionAdapter = new CollectionAdapter();
        mListView.setAdapter(mCollectionAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads straight from mListShow, so every change to that list must be followed by
     * notifyDataSetChanged on the main thread.
     */
    private class CollectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListShow.size();
        }

        @Override
        public Object getItem(int position) {
            return mListShow.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an item's id changes whenever the list is rebuilt in a
            // different order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder_Collection mHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CollectionActivity2.this).inflate(
                        R.layout.item_collection, parent, false);
                mHolder = new ViewHolder_Collection(convertView);
            } else {
                mHolder = (ViewHolder_Collection) convertView.getTag();
            }
            final CollectionListBean mCollectionBean = mListShow.get(position);

            // Today's date is formatted and parsed back to drop the time of day, so 15:30 today
            // becomes 00:00 today, and the gap computed below compares calendar days.
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                date = simpleDateFormat.parse(simpleDateFormat.format(date));
                // Cleared first, so a recycled row whose item has no time (or one that does not
                // parse) shows no date rather than that of an earlier item.
                mHolder.tv_times.setText("");
                if (!TextUtils.isEmpty(mCollectionBean.getTime())) {
                    // Parsing reads a yyyy-MM-dd date from the start of the item's time. Text that
                    // does not begin that way throws a ParseException, which the catch below
                    // handles, and the field stays blank.
                    Date date1 = simpleDateFormat.parse(mCollectionBean.getTime());
                    long dis = date.getTime() - date1.getTime();
                    // Both dates are midnights, so the gap is a whole
                    // number of days and only an item saved today, or dated later, gives a gap
                    // under a day and shows "今天".
                    if (dis < DateUtils.DAY_IN_MILLIS) {
                        mHolder.tv_times.setText("今天");
                    } else {
                        // An item from yesterday gives a dis of exactly DAY_IN_MILLIS
                        // (86,400,000), which is not below that limit, so the stored time string
                        // is shown as it is.
                        mHolder.tv_times.setText(mCollectionBean.getTime());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The same account id is used for every position, so each row shows the logged-in
            // user's avatar and name rather than anything taken from the item.
            String accid = DemoCache.getAccount();

            NimUserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(accid);

            Glide.with(CollectionActivity2.this)
                    .asBitmap()
                    .load(userInfo.getAvatar())
                    .into(mHolder.iv_avatar);

            mHolder.tv_title.setText(userInfo.getName());

            // Type 1 rows show only the text area. The stored text is URL-encoded and decoded
            // here, so "a%20b" or "a+b" is shown as "a b".
            if (mCollectionBean.type == 1) {
                mHolder.textLayout.setVisibility(View.VISIBLE);
                mHolder.tv_content.setVisibility(View.VISIBLE);
                mHolder.iv_content_icon.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.GONE);
                try {
                    mHolder.tv_content.setText(URLDecoder.decode(mCollectionBean.text, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (mCollectionBean.type == 2) {
                mHolder.textLayout.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.VISIBLE);
                mHolder.iv_image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                if (!TextUtils.isEmpty(mCollectionBean.getImage())) {
                    try {
                        Glide.with(CollectionActivity2.this)
                                .asBitmap()
                                .load(URLDecoder.decode(mCollectionBean.getImage(), "UTF-8"))
                                .into(mHolder.iv_image1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    Glide.with(CollectionActivity2.this).clear(mHolder.iv_image1);
                }
            } else if (mCollectionBean.type == 3) {
                mHolder.textLayout.setVisibility(View.GONE);
                mHolder.iv_image1.setVisibility(View.VISIBLE);
                mHolder.iv_image1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                try {
                    if (!TextUtils.isEmpty(URLDecoder.decode(mCollectionBean.getImage(), "UTF-8"))) {
                        Glide.with(CollectionActivity2.this)
                                .asBitmap()
                                .load(URLDecoder.decode(mCollectionBean.getImage(), "UTF-8"))
                                .into(mHolder.iv_image1);
                    } else {
                        Glide.with(CollectionActivity2.this).clear(mHolder.iv_image1);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (mCollectionBean.type == 4 || mCollectionBean.type == 5) {
                mHolder.textLayout.setVisibility(View.VISIBLE);
                mHolder.tv_content.setVisibility(View.VISIBLE);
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
                        Glide.with(CollectionActivity2.this)
                                .asBitmap()
                                .load(URLDecoder.decode(mCollectionBean.getImage(), "UTF-8"))
                                .into(mHolder.iv_content_icon);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A new listener is set on each bind so that it captures the bean for this position
            // and not the bean a recycled row held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bundle becomes the result extras. share_type tells the caller how to
                    // treat them: t_text for type 1, t_game for type 4 and t_link for type 5.
                    Bundle bundle = new Bundle();
                    if (mCollectionBean.type == 1) {
                        try {
                            bundle.putString("text_content", URLDecoder.decode(mCollectionBean.getText(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        bundle.putString("share_type", "t_text");
                    } else {
                        // Types 2 and 3 return before any result is set, so the tap only shows a
                        // toast and the activity stays open.
                        if (mCollectionBean.type == 2) {
                            Toast.makeText(CollectionActivity2.this, "图片暂不支持转发！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (mCollectionBean.type == 3) {
                            Toast.makeText(CollectionActivity2.this, "视频暂不支持转发！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (mCollectionBean.type == 4) {
                            bundle.putString("accid", DemoCache.getAccount());
                            bundle.putString("title", mCollectionBean.getHtml_title());
                            // Both decodes share one try. A malformed percent escape in the text
                            // throws before linkUrl is put, so the result then has no linkUrl key.
                            try {
                                bundle.putString("content", URLDecoder.decode(mCollectionBean.getText(), "UTF-8"));
                                bundle.putString("linkUrl", URLDecoder.decode(mCollectionBean.getHtml(), "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // imageUrl and thumbUrl are put only when present, so the caller finds
                            // the key missing rather than holding an empty string.
                            if (!TextUtils.isEmpty(mCollectionBean.getImage())) {
                                try {
                                    bundle.putString("imageUrl", URLDecoder.decode(mCollectionBean.getImage(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!TextUtils.isEmpty(mCollectionBean.getThumbUrl())) {
                                try {
                                    bundle.putString("thumbUrl", URLDecoder.decode(mCollectionBean.getThumbUrl(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!TextUtils.isEmpty(mCollectionBean.getAppName())) {
                                bundle.putString("appName", mCollectionBean.getAppName());
                            }
                            bundle.putString("extention", mCollectionBean.getExtention());
                            bundle.putString("share_type", "t_game");
                        } else if (mCollectionBean.type == 5) {
                            bundle.putString("accid", DemoCache.getAccount());
                            bundle.putString("title", mCollectionBean.getHtml_title());
                            try {
                                bundle.putString("content", URLDecoder.decode(mCollectionBean.getText(), "UTF-8"));
                                bundle.putString("linkUrl", URLDecoder.decode(mCollectionBean.getHtml(), "UTF-8"));

                                if (!TextUtils.isEmpty(mCollectionBean.getImage())) {
                                    bundle.putString("imageUrl", URLDecoder.decode(mCollectionBean.getImage(), "UTF-8"));
                                }
                                if (!TextUtils.isEmpty(mCollectionBean.getThumbUrl())) {
                                    bundle.putString("thumbUrl", URLDecoder.decode(mCollectionBean.getThumbUrl(), "UTF-8"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (!TextUtils.isEmpty(mCollectionBean.getAppName())) {
                                bundle.putString("appName", mCollectionBean.getAppName());
                            }
                            bundle.putString("extention", mCollectionBean.getExtention());
                            bundle.putString("share_type", "t_link");
                        }
                    }
                    // Only types 1, 4 and 5 set share_type. Any other type, for example 6, puts
                    // nothing in the bundle, and the tap does nothing.
                    if (!TextUtils.isEmpty(bundle.getString("share_type"))) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // The extras go back with RESULT_OK to the activity that started this one
                        // for a result, and finish returns control to it.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView does not repeat findViewById. The constructor stores
     * the holder as the row's tag, which getView relies on to recover it for a recycled view.
     */
    private class ViewHolder_Collection {
        TextView tv_times;
        TextView tv_title;
        ImageView iv_image1;
        ImageView iv_avatar;
        ImageView iv_content_icon;
        TextView tv_content;
        View convertView;
        LinearLayout imageLayout, textLayout;

        public ViewHolder_Collection(View convertView) {
            this.convertView = convertView;
            this.tv_times = convertView.findViewById(R.id.tv_common_times);
            this.tv_title = convertView.findViewById(R.id.tv_common_title);
            this.iv_image1 = convertView.findViewById(R.id.iv_image1);
            this.iv_avatar = convertView.findViewById(R.id.iv_common_avatar);
            this.iv_content_icon = convertView.findViewById(R.id.iv_content_icon);
            this.tv_content = convertView.findViewById(R.id.tv_common_content);
            imageLayout = convertView.findViewById(R.id.ll_images);
            textLayout = convertView.findViewById(R.id.ll_text);

            convertView.setTag(this);
        }
    }

    /**
     * Built while the activity object is being constructed on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage may update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String res = msg.getData().getString("data");
            try {
                JSONObject json = new JSONObject(res);
                // The list is rebuilt only when the server answers with errno "0"; any other
                // answer leaves the current list and screen unchanged, and a null body (a failed
                // request) or unparsable JSON also shows a toast from the catch below.
                if ("0".equals(json.getString("errno"))) {
                    JSONArray datas = json.getJSONArray("data");
                    // Cleared only after data has been read as an array, so a reply without that
                    // array leaves the old items in place.
                    mList.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        String string = datas.getString(i);
                        JSONObject json1 = new JSONObject(string);
                        // A missing or non-integer id throws straight to the outer catch. The rest
                        // of the reply is then dropped, mList is left partly rebuilt and mListShow
                        // still holds the earlier items.
                        int id = json1.getInt("id");
                        // Each entry's "content" field is itself a JSON string, so it is parsed a
                        // second time before the bean reads its fields from it. An entry whose
                        // content does not parse is skipped, not the whole reply.
                        JSONObject content;
                        try {
                            content = new JSONObject(json1.getString("content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                        CollectionListBean bean = new CollectionListBean();
                        // The server id is stored apart from the content fields, which parseJson
                        // reads from the inner object.
                        bean.setSerId(id);
                        bean.parseJson(content);
                        mList.add(bean);
                        Log.i("xxxxxxx", string);
                    }
                    // shown list holds the items in reverse order
                    mListShow.clear();
                    // With mList holding [A, B, C], this loop fills mListShow with [C, B, A].
                    for (int i = mList.size() - 1; i >= 0; i--) {
                        mListShow.add(mList.get(i));
                    }
                    // Has to come after the refill, because the adapter reads mListShow again on
                    // the next layout pass.
                    mCollectionAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(CollectionActivity2.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    };


}
