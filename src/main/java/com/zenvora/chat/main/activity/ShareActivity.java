package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

/**
 * 分享界面：显示收到的分享内容（来自其他应用或收藏的转发）。
 */
public class ShareActivity extends Activity {

    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, ShareActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(describe(getIntent().getExtras()));
        setContentView(textView);
    }

    /** 每个参数一行："键: 值"，按键排序。 */
    static String describe(Bundle extras) {
        StringBuilder sb = new StringBuilder();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                sb.append(key).append(": ").append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value).append('\n');
            }
        }
        return sb.toString();
    }
}
