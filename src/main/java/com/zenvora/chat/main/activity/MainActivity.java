/*
 * Home screen after sign-in, and also where sign-out is carried out. logout starts this activity
 * with an APP_QUIT extra. Whether that intent arrives in onCreate or onNewIntent, onIntent clears
 * the cached account and the saved token, opens the sign-in screen unless quitting, and finishes.
 * Without that extra, the screen shows the account and routes taps to settings, collection, a
 * single-contact picker for starting a chat, and two wallets.
 */
package com.zenvora.chat.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvora.chat.DemoCache;
import com.zenvora.chat.R;
import com.zenvora.chat.aliwalletlib.utils.AliWalletPageEnterUtils;
import com.zenvora.chat.contact.activity.CollectionActivity;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.login.LoginActivity;
import com.zenvora.chat.redpacket.NIMRedPacketClient;
import com.zenvora.chat.session.SessionHelper;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.contact.selector.activity.ContactSelectActivity;

import java.util.ArrayList;

/**
 * The main screen after sign-in: the signed-in account and the app's screens.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Only the presence of this extra marks a sign-out intent; its boolean value chooses between
     * going back to sign-in (false) and just finishing (true).
     */
    private static final String EXTRA_APP_QUIT = "APP_QUIT";
    /**
     * Request code for the contact picker; onActivityResult acts only on results carrying it.
     */
    private static final int REQUEST_CHAT = 1;

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP finishes whatever sits above an existing MainActivity in its task, so a
        // sign-out intent reaches the MainActivity level and the screens opened from it are
        // closed.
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
        // A sign-out intent finishes the activity at once, so the layout and listeners are never
        // set up for it.
        if (onIntent(getIntent())) {
            return;
        }
        setContentView(R.layout.account_main);
        ((TextView) findViewById(R.id.main_account)).setText(DemoCache.getAccount());
        findViewById(R.id.main_settings).setOnClickListener(this);
        findViewById(R.id.main_collection).setOnClickListener(this);
        findViewById(R.id.main_chat).setOnClickListener(this);
        findViewById(R.id.main_wallet).setOnClickListener(this);
        findViewById(R.id.main_ali_wallet).setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value is not needed here, because the sign-out path finishes the activity
        // itself.
        onIntent(intent);
    }

    private boolean onIntent(Intent intent) {
        if (!intent.hasExtra(EXTRA_APP_QUIT)) {
            return false;
        }
        // Passing null to both forgets the account held in memory and the token stored in
        // preferences before anything else happens.
        DemoCache.setAccount(null);
        Preferences.saveUserToken(null);
        // A false value opens the sign-in screen; a true value skips it and the activity only
        // finishes.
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
        } else if (v.getId() == R.id.main_chat) {
            ContactSelectActivity.Option option = new ContactSelectActivity.Option();
            // Single choice, so the result list is expected to hold one account.
            option.multi = false;
            NimUIKit.startContactSelector(this, option, REQUEST_CHAT);
        } else if (v.getId() == R.id.main_wallet) {
            NIMRedPacketClient.startWalletActivity(this);
        } else if (v.getId() == R.id.main_ali_wallet) {
            AliWalletPageEnterUtils.enterAlipayWalletPage(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and null data are ignored; only the first selected
        // account opens a P2P chat.
        if (requestCode == REQUEST_CHAT && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra(ContactSelectActivity.RESULT_DATA);
            if (selected != null && !selected.isEmpty()) {
                SessionHelper.startP2PSession(this, selected.get(0), null);
            }
        }
    }
}
