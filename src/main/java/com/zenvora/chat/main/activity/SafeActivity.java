/*
 * Security settings screen with two rows and a back arrow: the set-password row opens
 * SetPasswordActivity, the forget-password row only writes a debug log, and the back arrow closes
 * the screen.
 */
package com.zenvora.chat.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvora.chat.R;
import com.zenvora.chat.Util.Util;
import com.zenvora.chat.uikit.common.activity.UI;

public class SafeActivity extends UI implements View.OnClickListener {

    private RelativeLayout safe_setpassword_layout;

    private RelativeLayout safe_forgetpassword_layout;

    private ImageView safe_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safe_activity);
        Util.setStatusBarTintColor(SafeActivity.this);
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    private void initUI() {
        safe_setpassword_layout = findView(R.id.safe_setpassword_layout);
        safe_setpassword_layout.setOnClickListener(this);
        safe_forgetpassword_layout = findView(R.id.safe_forgetpassword_layout);
        safe_forgetpassword_layout.setOnClickListener(this);
        safe_back = findView(R.id.safe_back);
        // The back arrow gets its own listener, so the shared onClick below only has to tell the
        // two rows apart.
        safe_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }




    @Override
    public void onClick(View v) {
        // Views are compared by reference against the fields assigned in initUI, so this relies on
        // initUI having run from onCreate before any tap can arrive.
        if(v == safe_setpassword_layout){
            startActivity(new Intent(SafeActivity.this,SetPasswordActivity.class));
        }
        if(v == safe_forgetpassword_layout){
            Log.d("sao","bb");
        }
    }
}
