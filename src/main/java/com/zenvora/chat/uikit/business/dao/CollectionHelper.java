/*
 * Saves one favourite in two places: it posts it to the server's collect/append endpoint on a
 * background thread, and it writes it synchronously to the local table through CollectionDao. All
 * the work happens in the constructor. The request is an outer JSON object holding accid and a
 * content field, and that field is the inner JSON serialized to a string, with text and URL values
 * URL-encoded as UTF-8. Types 5 and 4 send link data; any other type is reset to 2 when an image
 * is given, or else to 1 when text is given. The server reply is parsed but does not affect the
 * local save or the toast.
 */
package com.zenvora.chat.uikit.business.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvora.chat.uikit.HttpUtils;
import com.zenvora.chat.uikit.impl.NimUIKitImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionHelper {

    /**
     * Must be called on a thread with a Looper, such as the main thread, because it shows a Toast;
     * the database insert also runs on the calling thread. The server request is started and not
     * awaited, so the toast can appear before any reply.
     */
    public CollectionHelper(final Context context, int type, final String time, String html, final String content, final String accid, String img, final String urlimg, final String urltitle, String thumbUrl, String appName, String extention){
        final CollectionDao dao = new CollectionDao(context);
        // Every branch posts to this same endpoint; url is captured by each background Runnable.
        String url = NimUIKitImpl.getServerUrl() + "/g2/collect/append";
        if (type == 5) {
            JSONObject json = new JSONObject();
            JSONObject content_json = new JSONObject();
            try {
                json.put("accid",accid);
                content_json.put("type",type);
                content_json.put("title",urltitle);
                content_json.put("accid",accid);
                // Only the values sent to the server are URL-encoded, and the local row below
                // keeps the raw strings; for example, content "a b" is sent as "a+b" but stored as
                // "a b".
                content_json.put("content", URLEncoder.encode(content,"UTF-8") );
                String encode_html = URLEncoder.encode(html,"UTF-8");
                content_json.put("linkUrl",encode_html);
                // Optional fields are added only when non-empty, so the payload leaves the key out
                // rather than sending an empty string.
                if (!TextUtils.isEmpty(urlimg)){
                    String encode_url_image = URLEncoder.encode(urlimg,"UTF-8");
                    content_json.put("imageUrl",encode_url_image);
                }
                if (!TextUtils.isEmpty(thumbUrl)){
                    content_json.put("thumbUrl",URLEncoder.encode(thumbUrl,"UTF-8"));
                }
                if (!TextUtils.isEmpty(appName)){
                    content_json.put("appName",appName);
                }
                if (!TextUtils.isEmpty(extention)){
                    content_json.put("extention",extention);
                }
                content_json.put("time",time);
                String paramstr = content_json.toString();
                // The inner object is put as a string, not a nested object, so it arrives as
                // escaped text inside the outer JSON.
                json.put("content",paramstr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A new thread is started per call because the POST does network I/O; nothing joins or
            // cancels it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String content = HttpUtils.RequestHttpPost4Share(url, json.toString());
                    Log.i("xxxxxxxxx", ""+content);
                    // With no reply (no network, or an answer other than 200) there is nothing to read.
                    if (content == null) {
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        // A reply that is not valid JSON, or that has no errno key, throws
                        // JSONException and is only logged by the catch.
                        jsonObject = new JSONObject(content);
                        String errno = jsonObject.getString("errno");
                        if ("0".equals(errno)){
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }else if(type == 4){
            // The request has the same shape as the type 5 branch, with 4 written as the type.
            JSONObject json = new JSONObject();
            JSONObject content_json = new JSONObject();
            try {
                json.put("accid",accid);
                content_json.put("type",type);
                content_json.put("title",urltitle);
                content_json.put("accid",accid);
                content_json.put("content", URLEncoder.encode(content,"UTF-8") );
                String encode_html = URLEncoder.encode(html,"UTF-8");
                content_json.put("linkUrl",encode_html);
                if (!TextUtils.isEmpty(urlimg)){
                    String encode_url_image = URLEncoder.encode(urlimg,"UTF-8");
                    content_json.put("imageUrl",encode_url_image);
                }
                if (!TextUtils.isEmpty(thumbUrl)){
                    content_json.put("thumbUrl",URLEncoder.encode(thumbUrl,"UTF-8"));
                }
                if (!TextUtils.isEmpty(appName)){
                    content_json.put("appName",appName);
                }
                if (!TextUtils.isEmpty(extention)){
                    content_json.put("extention",extention);
                }
                content_json.put("time",time);
                String paramstr = content_json.toString();
                json.put("content",paramstr);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String content = HttpUtils.RequestHttpPost4Share(url, json.toString());
                    Log.i("xxxxxxxxx", ""+content);
                    if (content == null) {
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(content);
                        String errno = jsonObject.getString("errno");
                        if ("0".equals(errno)){
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        } else {
            // For any other type, an image takes priority over text: a non-empty img makes this an
            // image favourite even if content is also set.
            if (!TextUtils.isEmpty(img)) {
                //图片 type+image（type和image绑定确定显示类型）
                JSONObject json = new JSONObject();
                JSONObject content_json = new JSONObject();
                try {
                    json.put("accid",accid);
                    // Reassigning type also changes what dao.add stores below; for example, a call
                    // with type 3 and a non-empty img is sent and saved as type 2.
                    type = 2;
                    content_json.put("type",type);
                    String encode = URLEncoder.encode(img, "UTF-8");
                    content_json.put("imageUrl",encode);
                    if (!TextUtils.isEmpty(urlimg)){
                        // In the image case, urlimg is sent as thumbUrl, while img is sent as
                        // imageUrl.
                        content_json.put("thumbUrl",URLEncoder.encode(urlimg,"UTF-8"));
                    }
                    content_json.put("time",time);
                    content_json.put("accid",accid);
                    String paramstr = content_json.toString();
                    json.put("content",paramstr);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        String content = HttpUtils.RequestHttpPost4Share(url, json.toString());
                        Log.i("xxxxxxxxx", ""+content);
                        if (content == null) {
                            return;
                        }
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(content);
                            String errno = jsonObject.getString("errno");
                            if ("0".equals(errno)){
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }else if(!TextUtils.isEmpty(content)){

                //其他情况归为文本，用type绑定显示状态
                JSONObject json = new JSONObject();
                JSONObject content_json = new JSONObject();
                try {
                    json.put("accid",accid);
                    // Text favourites are recorded as type 1 both in the payload and in the local
                    // row.
                    type = 1;
                    content_json.put("type",type);
                    content_json.put("accid",accid);
                    content_json.put("content",URLEncoder.encode(content,"UTF-8") );
                    content_json.put("time",time);
                    String paramstr = content_json.toString();
                    json.put("content",paramstr);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String content = HttpUtils.RequestHttpPost4Share(url, json.toString());
                        Log.i("xxxxxxxxx", ""+content);
                        if (content == null) {
                            return;
                        }
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(content);
                            String errno = jsonObject.getString("errno");
                            if ("0".equals(errno)){
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        }

        // Runs after every branch, including when img and content are both empty and no request
        // was sent; in that case type keeps the caller's value.
        dao.add(type, time, html, content, accid, img, urlimg, urltitle);
        // The toast is shown whether or not the insert or the server request succeeded.
        Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show();
    }
}
