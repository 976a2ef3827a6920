package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.contact.activity.CollectionActivity;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.login.LoginActivity;

/**
 * The main screen after sign-in: the signed-in account and the app's screens.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_APP_QUIT = "APP_QUIT";

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /** Signs the app out: forgets the saved sign-in, then shows the sign-in screen unless quit. */
    public static void logout(Context context, boolean quit) {
        Intent extras = new Intent();
        extras.putExtra(EXTRA_APP_QUIT, quit);
        start(context, extras);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (onIntent(getIntent())) {
            return;
        }
        setContentView(R.layout.account_main);
        ((TextView) findViewById(R.id.main_account)).setText(DemoCache.getAccount());
        findViewById(R.id.main_settings).setOnClickListener(this);
        findViewById(R.id.main_collection).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onIntent(intent);
    }

    private boolean onIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_APP_QUIT)) {
            return false;
        }
        DemoCache.setAccount(null);
        Preferences.saveUserToken(null);
        if (!intent.getBooleanExtra(EXTRA_APP_QUIT, false)) {
            LoginActivity.start(this, null);
        }
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_settings) {
            startActivity(new Intent(this, SetUpActivity.class));
        } else if (v.getId() == R.id.main_collection) {
            startActivity(new Intent(this, CollectionActivity.class));
        }
    }
}
