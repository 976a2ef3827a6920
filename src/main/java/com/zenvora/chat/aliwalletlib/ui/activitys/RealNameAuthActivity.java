/*
 * Shows a fixed notice screen under a titled top bar, and its back arrow closes the screen.
 */
package com.zenvora.chat.aliwalletlib.ui.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.utils.BarUtils;

/**
 * Real-name verification notice, started from the wallet entry when the user is not verified.
 */
public class RealNameAuthActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_activity_real_name_auth);
        // BarUtils clears status-bar translucency so that this colour shows as a solid bar.
        BarUtils.setColorNoTranslucent(this, getResources().getColor(R.color.black_202022));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.real_name_authen);
        findViewById(R.id.iv_left_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; any other view id is ignored.
        if (v.getId() == R.id.iv_left_back) {
            finish();
        }
    }
}
