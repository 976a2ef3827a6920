/*
 * Chain link that recognises jump links of the profile kind and opens the matching user's profile
 * page. canHandle accepts a request only when the text after the /v2/jump/ marker starts with the
 * segment p. handle then pulls the account from the next segment and fetches its user info
 * asynchronously. When the info arrives, it either starts the profile screen or shows a toast.
 */
package com.zenvora.chat.contact.QRHandler;

import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zenvora.chat.R;
import com.zenvora.chat.contact.activity.UserProfileActivity;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.api.model.SimpleCallback;
import com.zenvora.chat.uikit.common.ui.dialog.DialogMaker;

public class AccIDHandler extends QRHandler {

    public AccIDHandler(Context context) {
        super(context);
    }

    public AccIDHandler(Context context, QRHandler next) {
        super(context, next);
    }

    @Override
    protected boolean canHandle(String request) {
        String[] strings;
        try {
            // For x/v2/jump/p/abc the first split yields [x, p/abc] and the second yields [p,
            // abc], so strings[0] is p; with no marker, indexing [1] throws and the request is
            // passed on.
            strings = request.trim().split("/v2/jump/");
            strings = strings[1].split("/");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return "p".equals(strings[0]);
    }

    @Override
    protected void handle(String request) {
        String account = "";
        try {
            // The account is the second segment after the marker; if there is none, it stays ""
            // and no lookup runs.
            account = request.trim().split("/v2/jump/")[1].split("/")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String finalAccid = account;
        if (!"".equals(account)) {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(finalAccid, new SimpleCallback<NimUserInfo>() {

                @Override
                public void onResult(boolean success, NimUserInfo nimUserInfo, int code) {
                    // Closes any open progress dialog before reacting, whatever the outcome.
                    DialogMaker.dismissProgressDialog();
                    if (success) {
                        UserProfileActivity.start(context, finalAccid);
                    } else if (code == 408) {
                        Toast.makeText(context, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 1000) {
                        Toast.makeText(context, "on exception", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "on failed:" + code, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
