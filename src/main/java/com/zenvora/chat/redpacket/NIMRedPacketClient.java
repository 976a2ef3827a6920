/*
 * Connects the chat app's red-packet features to the Jrmf red-packet and wallet SDKs and to
 * AliRedPackageClient. These features depend on a login-scoped token and the current user's
 * profile. init registers two observers: a login observer that drops the token and fetches a new
 * one through a background HTTP task, and a user-info observer that keeps selfInfo and the remote
 * profile in step. Each start entry point first resolves selfInfo through checkValid, and the Jrmf
 * ones also need a cached token; if either is missing they toast the token task's last error text
 * or a generic message. Grab results go into a process-wide rpId-to-status map that becomes the
 * message's local extension, are saved in SharedPreferences, and are reported to the caller's
 * Handler and callback.
 */
package com.zenvora.chat.redpacket;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnetor.rplib.JrmfRpClient;
import com.velnetor.rplib.bean.GrabRpBean;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.utils.callback.GrabRpCallBack;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.walletlib.JrmfWalletClient;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.redpacket.RedPacketService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.zenvora.chat.DemoCache;
import com.zenvora.chat.Util.HttpUtils;
import com.zenvora.chat.aliwalletlib.redpackage.AliRedPackageClient;
import com.zenvora.chat.aliwalletlib.redpackage.GrabAliRpBean;
import com.zenvora.chat.aliwalletlib.redpackage.GrabAliRpCallBack;
import com.zenvora.chat.config.DemoServers;
import com.zenvora.chat.config.preference.Preferences;
import com.zenvora.chat.session.extension.AliRedPacketAttachment;
import com.zenvora.chat.session.extension.RedPacketAttachment;
import com.zenvora.chat.uikit.api.NimUIKit;
import com.zenvora.chat.uikit.business.session.module.ModuleProxy;
import com.zenvora.chat.uikit.common.util.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NIMRedPacketClient {
    /**
     * Set only by init; checkValid and the no-argument updateMyInfo do nothing useful until it is
     * true.
     */
    private static boolean init;
    /**
     * Cached token for the Jrmf SDK; null or empty means none yet. It is written by the background
     * token task and cleared on each LOGINED event, then read from the UI thread, with no
     * synchronization.
     */
    private static String thirdToken;
    /**
     * Profile of the logged-in account. It is refreshed by checkValid on every entry point and by
     * the user-info observer, and becomes null when the UI kit provider has no entry.
     */
    private static NimUserInfo selfInfo;
    private static Observer<StatusCode> observer;
    private static Observer<List<NimUserInfo>> userInfoUpdateObserver;
    private static int mStatus;
    /**
     * Shared by every message: each grab result adds rpId to status, and the whole map is set as
     * that message's local extension. A message's extension therefore also carries the entries of
     * packets opened earlier in this process. A value of 1 means grabbed.
     */
    static Map<String,Object> map=new HashMap<>();
    /**
     * Last failure text from the token task. When non-empty, the entry points show it in place of
     * the generic message; nothing shown here resets it after a later successful fetch.
     */
    private static String errmsg;

    static {
        // Requests a token on every transition to LOGINED, including reconnects; the token of an
        // earlier login (maybe another account) is dropped first.
        observer = new Observer<StatusCode>() {
            public void onEvent(StatusCode statusCode) {
                if (statusCode == StatusCode.LOGINED) {
                    clear();
                    getThirdToken();
                }
            }
        };
        // Scans an update batch for the logged-in account only. On the first match it replaces
        // selfInfo, pushes the new name and avatar to Jrmf, and stops.
        userInfoUpdateObserver = new Observer<List<NimUserInfo>>() {
            public void onEvent(List<NimUserInfo> nimUserInfo) {
                for (NimUserInfo userInfo : nimUserInfo) {
                    if (userInfo.getAccount().equals(DemoCache.getAccount())) {
                        NIMRedPacketClient.selfInfo = userInfo;
                        NIMRedPacketClient.updateMyInfo();
                        break;
                    }
                }

            }
        };
    }

    /**
     * Fetches the token through NIM's RedPacketService rather than the HTTP task. Code 200 stores
     * it and 515 or 403 show a toast; any other code is dropped silently, leaving the cached token
     * as it was.
     */
    private static void getRpAuthToken() {
        NIMClient.getService(RedPacketService.class).getRedPacketAuthToken().setCallback(new RequestCallbackWrapper<String>() {
            public void onResult(int code, String result, Throwable exception) {
                if (code == 200) {
                    NIMRedPacketClient.thirdToken = result;
                } else if (code == 515) {
                    Toast.makeText(DemoCache.getContext(), "红包功能不可用", Toast.LENGTH_SHORT).show();
                } else if (code == 403) {
                    Toast.makeText(DemoCache.getContext(), "应用没开通红包功能", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Must run before the other entry points. Both observers are registered with true, so every
     * later LOGINED event, reconnects included, clears the token and starts a new fetch.
     */
    public static void init(Context context) {
        initJrmfSDK(context);
        init = true;
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, true);
        NIMClient.getService(UserServiceObserve.class).observeUserInfoUpdate(userInfoUpdateObserver, true);
        RpOpenedMessageFilter.startFilter();
    }

    private static void initJrmfSDK(Context context) {
        JrmfClient.isDebug(false);
        JrmfClient.init(context);

    }

    /**
     * Reports only whether init ran, not whether a token or profile is available.
     */
    public static boolean isEnable() {
        return init;
    }

    /**
     * Has a side effect: when init is true it overwrites selfInfo with the UI kit's current entry,
     * so callers may read selfInfo right after a true result. When init is false, the short
     * circuit leaves selfInfo untouched.
     */
    private static boolean checkValid() {
        return init && (selfInfo = NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount())) != null;
    }

    /**
     * Never blocks. When the cache is empty it starts a background fetch and returns null at once,
     * so the first attempt after login usually ends in a toast and a later call finds the token.
     * Each call made while the cache is empty starts another task.
     */
    public static String getThirdToken() {
        if (TextUtils.isEmpty(thirdToken)) {
            new NIMRedPacketClient.getTokenForHttpTask().execute();

        }

        // An empty string comes back as null, so callers need only an isEmpty check.
        return !TextUtils.isEmpty(thirdToken) ? thirdToken : null;
    }

    public static void clear() {
        thirdToken = null;
    }

    /**
     * Passes the same gate as the send and detail paths; getThirdToken is called again for the
     * intent only after the check found a token.
     */
    public static void startWalletActivity(Activity activity) {
        System.out.println("1111111");
        if (checkValid() && !TextUtils.isEmpty(getThirdToken())) {
            JrmfWalletClient.intentWallet(activity, DemoCache.getAccount(), getThirdToken(), selfInfo.getName(), selfInfo.getAvatar());
        } else {
            // errmsg is filled only by getTokenForHttpTask. While it is empty (no failed fetch
            // yet, or one still running), the generic retry text is shown; the other entry points
            // repeat this block.
            if (TextUtils.isEmpty(errmsg)){
                Toast.makeText(activity, "红包服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }

        }

    }

    public static void startSendRpActivity(Activity activity, SessionTypeEnum sessionTypeEnum, String targetAccount, int requestCode) {
        // Like the wallet and detail paths, this needs a resolved user and a cached token.
        if (checkValid() && !TextUtils.isEmpty(getThirdToken())) {
            if (sessionTypeEnum == SessionTypeEnum.Team) {
                Team team = NimUIKit.getTeamProvider().getTeamById(targetAccount);
                // A team missing from the local provider is sent with a member count of 0 instead
                // of failing.
                int memberCount = team == null ? 0 : team.getMemberCount();
                // Reads the field directly; the getThirdToken check above guaranteed it is
                // non-empty.
                JrmfRpClient.sendGroupEnvelopeForResult(activity, targetAccount, selfInfo.getAccount(), thirdToken, memberCount, selfInfo.getName(), selfInfo.getAvatar(), requestCode);
            } else {
                JrmfRpClient.sendSingleEnvelopeForResult(activity, targetAccount, selfInfo.getAccount(), thirdToken, selfInfo.getName(), selfInfo.getAvatar(), requestCode);
            }
        } else {
            if (TextUtils.isEmpty(errmsg)){
                Toast.makeText(activity, "红包服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Needs only a resolved profile: the token is not checked, and thirdToken is passed even when
     * null.
     */
    public static void startSendAliRpActivity(Activity activity, SessionTypeEnum sessionTypeEnum, String targetAccount, int requestCode) {
        if (checkValid()) {
            if (sessionTypeEnum == SessionTypeEnum.Team) {
                // Both branches call the single-envelope method; only the last argument, 1 for a
                // team and 0 otherwise, tells the two kinds apart.
                AliRedPackageClient.sendSingleEnvelopeForResult(activity, targetAccount, selfInfo.getAccount(), thirdToken, selfInfo.getName(), selfInfo.getAvatar(), requestCode,1);
            } else {
                AliRedPackageClient.sendSingleEnvelopeForResult(activity, targetAccount, selfInfo.getAccount(), thirdToken, selfInfo.getName(), selfInfo.getAvatar(), requestCode,0);
            }
        } else {
            if (TextUtils.isEmpty(errmsg)){
                Toast.makeText(activity, "红包服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Opens the Jrmf grab dialog and records its result. proxy is not used. Session types other
     * than Team and P2P match neither branch at the end, so nothing opens and no toast appears.
     */
    public static void startOpenRpDialog(Activity activity, final IMMessage imMessage, SessionTypeEnum sessionTypeEnum, final String briberyId, final ModuleProxy proxy, final NIMOpenRpCallback cb, final Handler callback) {
        if (checkValid() && !TextUtils.isEmpty(getThirdToken())) {
              // Each handled result updates the shared map (set as the message's local extension
              // and saved through MsgService), the Handler, and SharedPreferences file
              // jrmf_rp_status_sp keyed by rpId. This keeps a reloaded message and the SP record
              // showing the same status.
              final GrabRpCallBack callBack = new GrabRpCallBack() {
                public void grabRpResult(GrabRpBean grabRpBean) {
                    LogUtil.i((new Gson()).toJson(grabRpBean));
                    // A successful grab is stored as status 1 whatever the packet's own status is.
                    if (grabRpBean.isHadGrabRp()) {
                        RedPacketAttachment attachment=(RedPacketAttachment) imMessage.getAttachment();
                        NIMRedPacketClient.map.put(attachment.getRpId(), 1);
                        imMessage.setLocalExtension(NIMRedPacketClient.map);
                        NIMClient.getService(MsgService.class).updateIMMessage(imMessage);

                        Message msg = Message.obtain();
                        msg.what = 1;
                        // handleMessage is called directly, not sendMessage, so the Handler's code
                        // runs synchronously on whatever thread delivers this result, not on the
                        // Handler's looper.
                        callback.handleMessage(msg);

                        // The last flag is true only when no shares remain. For example, taking
                        // the last of 3 shares gives hasLeft 0 and true, while leaving 2 gives
                        // false.
                        cb.sendMessage(NIMRedPacketClient.selfInfo.getAccount(), briberyId, grabRpBean.getHasLeft() == 0);

                        //将本地的一条抢红包信息存储起来,以红包Id为key，红包状态为value
                        SPUtils.getInstance(activity, "jrmf_rp_status_sp").put(attachment.getRpId(), 1);
                    } else if (grabRpBean.getEnvelopeStatus() == 4) {
                        // Status 4 is recorded only when nothing is left; it is stored as 1 in the
                        // map and SP, but the Handler receives what = 4. With shares still left,
                        // status 4 changes nothing and sends no message.
                        if (grabRpBean.getHasLeft() == 0) {
                            RedPacketAttachment attachment = (RedPacketAttachment) imMessage.getAttachment();
                            NIMRedPacketClient.map.put(attachment.getRpId(), 1);
                            imMessage.setLocalExtension(NIMRedPacketClient.map);
                            NIMClient.getService(MsgService.class).updateIMMessage(imMessage);

                            Message msg = Message.obtain();
                            msg.what = grabRpBean.getEnvelopeStatus();
                            callback.handleMessage(msg);

                            //将本地的一条抢红包信息存储起来,以红包Id为key，红包状态为value
                            SPUtils.getInstance(activity, "jrmf_rp_status_sp").put(attachment.getRpId(), 1);
                        }

                    } else {
                        // Any other status is stored unchanged in the map and SP and forwarded as
                        // what. Here the SP write comes before the Handler call.
                        RedPacketAttachment attachment=(RedPacketAttachment) imMessage.getAttachment();
                        NIMRedPacketClient.map.put(attachment.getRpId(), grabRpBean.getEnvelopeStatus());
                        imMessage.setLocalExtension(NIMRedPacketClient.map);
                        NIMClient.getService(MsgService.class).updateIMMessage(imMessage);
                        Message msg = Message.obtain();
                        msg.what = grabRpBean.getEnvelopeStatus();

                        //将本地的一条抢红包信息存储起来,以红包Id为key，红包状态为value
                        SPUtils.getInstance(activity, "jrmf_rp_status_sp").put(attachment.getRpId(), grabRpBean.getEnvelopeStatus());
                        callback.handleMessage(msg);
                    }

                }
            };
            if (sessionTypeEnum == SessionTypeEnum.Team) {
                JrmfRpClient.openGroupRp(activity, selfInfo.getAccount(), getThirdToken(), selfInfo.getName(), selfInfo.getAvatar(), briberyId, callBack);
            } else if (sessionTypeEnum == SessionTypeEnum.P2P) {
                JrmfRpClient.openSingleRp(activity, selfInfo.getAccount(), getThirdToken(), selfInfo.getName(), selfInfo.getAvatar(), briberyId, callBack);
            }
        } else {
            if (TextUtils.isEmpty(errmsg)){
                Toast.makeText(activity, "红包服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Counterpart of startOpenRpDialog for AliRedPackageClient. It needs no token, keeps statuses
     * in ali_rp_status_sp and has no special case for status 4; proxy is unused.
     */
    public static void startOpenAliRpDialog(Activity activity, final IMMessage imMessage, SessionTypeEnum sessionTypeEnum, final String briberyId, final ModuleProxy proxy, final NIMOpenAliRpCallback cb, final Handler callback) {
        if (checkValid()) {
            GrabAliRpCallBack grabAliRpCallBack = new GrabAliRpCallBack() {
                @Override
                public void grabRpResult(GrabAliRpBean grabAliRpBean) {
                    // A null result is ignored: nothing is stored and the Handler gets no message.
                    if (grabAliRpBean != null) {
                        if (grabAliRpBean.isHadGrabRp()) {
                            LogUtil.i((new Gson()).toJson(grabAliRpBean));
                            AliRedPacketAttachment attachment = (AliRedPacketAttachment) imMessage.getAttachment();
                            NIMRedPacketClient.map.put(attachment.getRpId(), 1);
                            imMessage.setLocalExtension(NIMRedPacketClient.map);
                            NIMClient.getService(MsgService.class).updateIMMessage(imMessage);

                            Message msg = Message.obtain();
                            msg.what = 1;
                            callback.handleMessage(msg);

                            cb.sendMessage(NIMRedPacketClient.selfInfo.getAccount(), briberyId, grabAliRpBean.getHasLeft() == 0);

                            //将本地的一条抢红包信息存储起来,以红包Id为key，红包状态为value
                            SPUtils.getInstance(activity, "ali_rp_status_sp").put(attachment.getRpId(), 1);
                        } else {
                            AliRedPacketAttachment attachment = (AliRedPacketAttachment) imMessage.getAttachment();
                            NIMRedPacketClient.map.put(attachment.getRpId(), grabAliRpBean.getEnvelopeStatus());
                            imMessage.setLocalExtension(NIMRedPacketClient.map);
                            NIMClient.getService(MsgService.class).updateIMMessage(imMessage);
                            Message msg = Message.obtain();
                            msg.what = grabAliRpBean.getEnvelopeStatus();
                            callback.handleMessage(msg);

                            //将本地的一条抢红包信息存储起来,以红包Id为key，红包状态为value
                            SPUtils.getInstance(activity, "ali_rp_status_sp").put(attachment.getRpId(), grabAliRpBean.getEnvelopeStatus());
                        }
                    }


                }
            };
            if (sessionTypeEnum == SessionTypeEnum.Team) {
                // Team and P2P both use openSingleRp, told apart by the last argument 1 or 0. The
                // sender of the message is passed along with the packet id.
                AliRedPackageClient.openSingleRp(activity, selfInfo.getAccount(), selfInfo.getName(), selfInfo.getAvatar(), briberyId, imMessage.getFromAccount(), grabAliRpCallBack,1);
            } else if (sessionTypeEnum == SessionTypeEnum.P2P) {
                AliRedPackageClient.openSingleRp(activity, selfInfo.getAccount(),selfInfo.getName(), selfInfo.getAvatar(), briberyId, imMessage.getFromAccount(), grabAliRpCallBack,0);
            }
        } else {
            if (TextUtils.isEmpty(errmsg)){
                Toast.makeText(activity, "红包服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uses the same token-and-profile gate as the wallet path.
     */
    public static void startRpDetailActivity(Activity activity, String packetId) {
        if (checkValid() && !TextUtils.isEmpty(getThirdToken())) {
            Log.i("xxxxx1",selfInfo.getAvatar()+"");
            JrmfRpClient.openRpDetail(activity, selfInfo.getAccount(), getThirdToken(), selfInfo.getName(), selfInfo.getAvatar(), packetId);
        } else {
            if (TextUtils.isEmpty(errmsg)){
                Toast.makeText(activity, "红包服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(activity, errmsg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Pushes selfInfo's name and avatar to Jrmf when a token is cached. With no token,
     * getThirdToken only starts a fetch and the push is skipped; success and failure are only
     * logged.
     */
    public static void updateMyInfo() {
        if (!TextUtils.isEmpty(getThirdToken())) {
            if (!init || selfInfo == null) {

            }
            // selfInfo is read as it stands, not refreshed through checkValid, so it holds
            // whatever the observer or the last entry point stored.
            if (init && selfInfo != null) {
                JrmfRpClient.updateUserInfo(selfInfo.getAccount(), getThirdToken(), selfInfo.getName(), selfInfo.getAvatar(), new OkHttpModelCallBack<BaseModel>() {
                    public void onSuccess(BaseModel baseModel) {
                        com.zenvora.chat.uikit.common.util.log.LogUtil.ui("update jrmf userInfo success");
                    }

                    public void onFail(String s) {
                        com.zenvora.chat.uikit.common.util.log.LogUtil.ui("update jrmf userInfo fail" + s);
                    }
                });
            }
        }
    }

    /**
     * Variant for an explicit profile: it skips the init check and pushes whatever account, name
     * and avatar it is given. A null profile is ignored.
     */
    public static void updateMyInfo(UserInfo userInfo) {
        if (!TextUtils.isEmpty(getThirdToken())) {
            Log.i("xxxxx1",userInfo+"");
            if (userInfo!=null){
                Log.i("xxxxx1",userInfo.getAvatar()+"");
                JrmfRpClient.updateUserInfo(userInfo.getAccount(), getThirdToken(), userInfo.getName(), userInfo.getAvatar(), new OkHttpModelCallBack<BaseModel>() {
                    public void onSuccess(BaseModel baseModel) {
                        com.zenvora.chat.uikit.common.util.log.LogUtil.ui("update jrmf userInfo success");
                        Log.i("xxxxx1","success");
                    }

                    public void onFail(String s) {
                        com.zenvora.chat.uikit.common.util.log.LogUtil.ui("update jrmf userInfo fail" + s);
                    }
                });
            }




        }
    }
    /**
     * Fetches the token from the app server on a background thread and writes thirdToken or errmsg
     * straight into the static fields. The task has no onPostExecute, so its result reaches
     * callers only through those fields.
     */
    static class getTokenForHttpTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String url = DemoServers.ZZServer()  + "/g2/mf/token/get";
            Log.i("xxxx",url);
            String user_id = Preferences.getUserAccount();
            JSONObject person = new JSONObject();
            try {
                String data=null;
                person.put("user_id", user_id);
                Log.i("xxxxx", "getThirdToken" + person.toString());
                // Sends a JSON body of the form {"user_id": account}. A null reply is handled
                // below as a network failure.
                String res = HttpUtils.RequestHttpPost(url, person.toString());
                if (res!=null){
                    JSONObject result = new JSONObject(res);
                    // A reply without "data" (or with "data":null) is the server's error.
                    if (result.length()> 0 && !result.isNull("data")) {
                        // A non-null data value becomes the cached token; errmsg is left as it
                        // was.
                        data = result.getString("data");
                        NIMRedPacketClient.thirdToken = result.getString("data");
                        Log.i("getThirdToken","网络请求成功");
                    }else if (result.has("errno")){
                        if (TextUtils.isEmpty(result.optString("errmsg"))){
                            NIMRedPacketClient.errmsg="红包服务异常，请稍后重试";
                        }else{
                            NIMRedPacketClient.errmsg=result.getString("errmsg");
                        }
                        Log.i("getThirdToken","网络请求失败");
                    }
                }else{
                    NIMRedPacketClient.errmsg="网络异常，请稍后重试";
                }

                return data;
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not valid JSON is reported as a network error, and the task
                // returns null.
                NIMRedPacketClient.errmsg="网络异常，请稍后重试";
            }

            return null;
        }

    }

}
