/*
 * Routes a chat user into sending or opening Alipay red packets, with both gated on whether the
 * account has an Alipay binding. That binding is cached in mAliBindState: at 1 the action goes
 * ahead at once, otherwise checkAuthenAlipay posts to the bind-check endpoint on an io thread,
 * caches a positive answer and calls back on the main thread, and the caller then proceeds, shows
 * an error toast or starts AliAuthActivity. Opening fetches the packet detail through
 * RedPackageManager, then picks a page and a GrabAliRpBean status from session type, sender and
 * receive status. init must run first, since the toasts use the context it stores.
 */
package com.zenvora.chat.aliwalletlib.redpackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.StringUtil;
import com.zenvora.chat.aliwalletlib.R;
import com.zenvora.chat.aliwalletlib.beans.AlipayEnvelopeBean;
import com.zenvora.chat.aliwalletlib.beans.AuthendAliData;
import com.zenvora.chat.aliwalletlib.beans.BaseResult;
import com.zenvora.chat.aliwalletlib.beans.CheckAuthendAliData;
import com.zenvora.chat.aliwalletlib.beans.RedPackageData;
import com.zenvora.chat.aliwalletlib.http.RedPackageManager;
import com.zenvora.chat.aliwalletlib.http.SignUtils;
import com.zenvora.chat.aliwalletlib.http.callback.OnBaseResultCallback;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliAuthActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.AliRpDetailActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.OpenAliRpActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.SendGroupRedPackageActivity;
import com.zenvora.chat.aliwalletlib.ui.activitys.SendSingleRedPackageActivity;
import com.zenvora.chat.aliwalletlib.utils.NetworkUtil;
import com.zenvora.chat.aliwalletlib.utils.PreferencesUtil;
import com.zenvora.chat.aliwalletlib.utils.UtilHttp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AliRedPackageClient {
    /**
     * Application context stored by init and returned by getContext for toasts; null until init
     * runs.
     */
    private static Context mContext;
    /**
     * Binding flag: 1 means the account is known to be bound to Alipay, any other value means not
     * yet known. checkAuthenAlipay sets it to 1 and a successful cancelAuthenAlipay resets it to
     * 0. Once it is 1, no bind check reaches the network for the rest of the process.
     */
    private static int mAliBindState = 0;

    public static Context getContext() {
        return mContext;
    }

    public static int getmAliBindState() {
        return mAliBindState;
    }

    /**
     * Keeps the application context rather than the one passed in, so the static field does not
     * hold on to an Activity.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * sessionTypeEnum 1 is a group session; account and requestCode are not used here and no
     * result is requested.
     */
    public static void startSendRpActivity(Activity activity, int sessionTypeEnum, String account, int requestCode) {
        if (sessionTypeEnum == 1) {
            activity.startActivity(new Intent(activity, SendGroupRedPackageActivity.class));
        } else {
            activity.startActivity(new Intent(activity, SendSingleRedPackageActivity.class));
        }
    }

    /**
     * Builds the single-chat send page with a group size of 0 and the caller's sessionTypeEnum;
     * the extras are attached before enterRedPackageActivity decides whether the page may start.
     */
    public static void sendSingleEnvelopeForResult(Activity activity, String targetId, String userId,
                                                   String thirdToken, String userName, String userIcon,
                                                   int requestCode, int sessionTypeEnum) {
        Intent intent = new Intent(activity, SendSingleRedPackageActivity.class);
        enterSendRpPage(activity, intent, targetId, userId, thirdToken, 0, userName, userIcon,
                requestCode, sessionTypeEnum);
        enterRedPackageActivity(activity, requestCode, intent);
    }

    /**
     * 发送群红包
     *
     * @param activity
     * @param targetId
     * @param userId
     * @param thirdToken
     * @param groupMemberNum
     * @param userName
     * @param userIcon
     * @param requestCode
     */
    public static void sendGroupEnvelopeForResult(Activity activity, String targetId, String userId, String thirdToken, int groupMemberNum, String userName, String userIcon, int requestCode) {
        // Same flow as the single case, but the session type is fixed at 1 and groupMemberNum goes
        // into group_num.
        Intent intent = new Intent(activity, SendGroupRedPackageActivity.class);
        enterSendRpPage(activity, intent, targetId, userId, thirdToken, groupMemberNum, userName, userIcon, requestCode, 1);
        enterRedPackageActivity(activity, requestCode, intent);
    }

    /**
     * Starts the prepared send page for a result only when the network is up and the account is
     * bound. Without a cached binding it shows a loading dialog and asks the server. The callback
     * closes that dialog before choosing one of three outcomes.
     */
    private static void enterRedPackageActivity(final Activity activity, final int requestCode, final Intent intent) {
        if (!NetworkUtil.isNetAvailable(activity)) {
            Toast.makeText(getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        // Cached binding: no request and no loading dialog.
        if (getmAliBindState() == 1) {
            activity.startActivityForResult(intent, requestCode);
            return;
        }

        DialogDisplay.getInstance().dialogLoading(activity, activity.getString(R.string.jrmf_w_loading), null);
        checkAuthenAlipay(PreferencesUtil.getUserAccount(), new OnCheckAuthenAlipayCallback() {
            @Override
            public void onCallback(CheckAuthendAliData authenState) {

                DialogDisplay.getInstance().dialogCloseLoading(activity);

                // Tests the static flag, not authenState, because checkAuthenAlipay sets it to 1
                // on the io thread before this main-thread callback runs.
                if (mAliBindState == 1) {
                    activity.startActivityForResult(intent, requestCode);
                } else if (authenState == null || authenState.getData() == null) {
                    // Reached when the check failed or gave no data object; a null authenState
                    // comes from a request error or an empty reply.
                    Toast.makeText(activity.getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
                } else {
                    //进入支付宝授权
                    Intent intentAuthen = new Intent(activity, AliAuthActivity.class);
                    // Not bound, but the server sent binding data: that data goes to the
                    // authorization page, and the send page is not started here.
                    intentAuthen.putExtra("authen_info", authenState.getData());
                    intentAuthen.putExtra("is_enter_red_page", true);
                    activity.startActivity(intentAuthen);
                }

            }
        });

    }

    /**
     * Packs the send parameters into a Bundle under fixed keys. userName and userIcon are left out
     * when empty, so a reader gets no extra at all rather than an empty string.
     */
    private static void enterSendRpPage(Activity activity, Intent intent, String targetId, String userId,
                                        String thirdToken, int groupMemberNum, String userName, String userIcon,
                                        int requestCode, int sessionTypeEnum) {
        Bundle mBundle = new Bundle();
        mBundle.putString("TargetId", targetId);
        mBundle.putInt("sessionTypeEnum", sessionTypeEnum);
        mBundle.putString("userId", userId);
        mBundle.putString("thirdToken", thirdToken);
        mBundle.putInt("group_num", groupMemberNum);
        if (StringUtil.isNotEmpty(userName)) {
            mBundle.putString("userName", userName);
        }
        if (StringUtil.isNotEmpty(userIcon)) {
            mBundle.putString("userIcon", userIcon);
        }
        intent.putExtras(mBundle);
    }

    /**
     * Returns null only for a null intent. A missing string extra stays null, and a missing
     * envelopeType becomes -1.
     */
    public static AlipayEnvelopeBean getEnvelopeInfo(Intent intent) {
        AlipayEnvelopeBean envelopeBean = null;
        if (intent == null) {
            return envelopeBean;
        } else {
            envelopeBean = new AlipayEnvelopeBean();
            envelopeBean.setEnvelopesID(intent.getStringExtra("envelopesID"));
            envelopeBean.setEnvelopeMessage(intent.getStringExtra("envelopeMessage"));
            envelopeBean.setEnvelopeName(intent.getStringExtra("envelopeName"));
            envelopeBean.setEnvelopeAmount(intent.getStringExtra("envelopeAmount"));
            envelopeBean.setEnvelopeNumber(intent.getStringExtra("envelopeNumber"));
            envelopeBean.setEnvelopeType(intent.getIntExtra("envelopeType", -1));
        }
        return envelopeBean;
    }

    /**
     * 打开红包
     *
     * @param activity
     * @param userId
     * @param userName
     * @param userIcon
     * @param envelopesID
     */
    public static void openSingleRp(Activity activity, String userId,
                                    String userName, String userIcon, String envelopesID,
                                    String sendUserId, GrabAliRpCallBack grabRpCallBack,
                                    int sessionTypeEnum) {

        checkAndOpenRedPacket(activity, sessionTypeEnum, userId, userName, userIcon, envelopesID, sendUserId, grabRpCallBack);

    }

    /**
     * Same network and binding gate as enterRedPackageActivity, but on success it opens the packet
     * instead of starting a page.
     */
    private static void checkAndOpenRedPacket(final Activity activity, final int sessionTypeEnum, final String userId,
                                              final String userName, final String userIcon, final String envelopesID,
                                              final String sendUserId, final GrabAliRpCallBack grabRpCallBack) {
        if (!NetworkUtil.isNetAvailable(activity)) {
            Toast.makeText(getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
            return;
        }

        if (getmAliBindState() == 1) {
            openRedPacket(activity, sessionTypeEnum, userId, userName, userIcon, envelopesID, sendUserId, grabRpCallBack);
            return;
        }

        DialogDisplay.getInstance().dialogLoading(activity, activity.getString(R.string.jrmf_w_loading), null);
        checkAuthenAlipay(PreferencesUtil.getUserAccount(), new OnCheckAuthenAlipayCallback() {
            @Override
            public void onCallback(CheckAuthendAliData authenState) {

                DialogDisplay.getInstance().dialogCloseLoading(activity);

                if (mAliBindState == 1) {
                    openRedPacket(activity, sessionTypeEnum, userId, userName, userIcon, envelopesID, sendUserId, grabRpCallBack);
                } else if (authenState == null || authenState.getData() == null) {
                    Toast.makeText(activity.getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
                } else {
                    //进入支付宝授权
                    Intent intentAuthen = new Intent(activity, AliAuthActivity.class);
                    intentAuthen.putExtra("is_enter_red_page", true);
                    intentAuthen.putExtra("authen_info", authenState.getData());
                    activity.startActivity(intentAuthen);
                }

            }
        });

    }

    /**
     * Fetches the packet detail, then routes on it. Errno "0" with data is the only success path.
     * Errno "-1" with a message shows that message, and anything else, including a null reply,
     * shows the generic error.
     */
    private static void openRedPacket(Activity activity, int sessionTypeEnum, String userId,
                                      String userName, String userIcon, String envelopesID,
                                      String sendUserId, GrabAliRpCallBack grabRpCallBack) {
        LogUtil.i(envelopesID);
        DialogDisplay.getInstance().dialogLoading(activity, activity.getString(R.string.jrmf_w_loading), null);
        RedPackageManager.getRedPackageDetail(envelopesID, new RedPackageManager.OnGetAlipayRpInfoCallback() {
            @Override
            public void onCallback(RedPackageData envelopeData) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                if (envelopeData != null && "0".equals(envelopeData.getErrno()) && envelopeData.getData() != null) {
                    RedPackageData.RedPackageInfo redPackageInfo = envelopeData.getData();
                    // && binds tighter than ||, so every group session takes this branch. A single
                    // session takes it only when the sender is known and is someone else. A
                    // single-chat packet the user sent, or one with an empty sender id, goes to
                    // the else branch.
                    if (!TextUtils.isEmpty(sendUserId) && !sendUserId.equals(userId)
                            || sessionTypeEnum == 1) {
                        // The server's receive status is matched against localized string
                        // resources, so those strings must equal the server's values exactly.
                        if (activity.getString(R.string.redpackage_not_receive).equals(redPackageInfo.getReceive_status())) {
                            //领取红包
                            OpenAliRpActivity.enterOpenAliRpPage(activity, grabRpCallBack, userId, envelopesID, redPackageInfo);
                        } else if (activity.getString(R.string.redpackage_timeout).equals(redPackageInfo.getReceive_status())) {
                            //领取红包超时
                            //自己发的红包，进入自己发的红包记录界面
                            if (!TextUtils.isEmpty(sendUserId) && sendUserId.equals(userId)) {
                                // A timed-out packet that the user sent in a group opens the
                                // sender's record page by order number, and the grab callback is
                                // not called.
                                AliRpDetailActivity.enterAliRpDetailPage(activity, redPackageInfo.getOut_order_no());
                            } else {
                                OpenAliRpActivity.enterOpenAliRpPage(activity, grabRpCallBack, userId, envelopesID, redPackageInfo);
                                // Another user's timed-out packet: the open page is shown and the
                                // callback gets status Due (2), with both amounts set to the
                                // packet amount.
                                GrabAliRpBean grabRpBean = new GrabAliRpBean(0, 1, redPackageInfo.getAmount(),
                                        redPackageInfo.getAmount(), NS_ENUM.RedPacketStatusDue, false);
                                // grabRpCallBack is called without a null check here and in the
                                // branches below, so callers must pass one.
                                grabRpCallBack.grabRpResult(grabRpBean);
                            }
                        } else {
                            //查看红包详情
                            //领取到自己的红包
                            if (!TextUtils.isEmpty(userId) && userId.equals(redPackageInfo.getReceive_accid())) {
                                // Already settled packet: status Get (1) when the receiver id
                                // equals userId, otherwise Null (3). The detail page opens after
                                // the callback in both cases.
                                GrabAliRpBean grabRpBean = new GrabAliRpBean(0, 1, redPackageInfo.getAmount(),
                                        redPackageInfo.getAmount(), NS_ENUM.RedPacketStatusGet, false);
                                grabRpCallBack.grabRpResult(grabRpBean);
                            } else {
                                GrabAliRpBean grabRpBean = new GrabAliRpBean(0, 1, redPackageInfo.getAmount(),
                                        redPackageInfo.getAmount(), NS_ENUM.RedPacketStatusNull, false);
                                grabRpCallBack.grabRpResult(grabRpBean);
                            }
                            AliRpDetailActivity.enterAliRpDetailPage(activity, envelopesID, redPackageInfo);
                        }
                    } else {
                        //自己发的红包，进入自己发的红包记录界面
                        if (activity.getString(R.string.redpackage_timeout).equals(redPackageInfo.getReceive_status())) {
                            // Own single-chat packet: timeout maps to Due (2), received to Get (1)
                            // and anything else to Normal (0). The detail page always opens
                            // afterwards.
                            GrabAliRpBean grabRpBean = new GrabAliRpBean(0, 1, redPackageInfo.getAmount(),
                                    redPackageInfo.getAmount(), NS_ENUM.RedPacketStatusDue, false);
                            grabRpCallBack.grabRpResult(grabRpBean);
                        } else if (activity.getString(R.string.redpackage_received).equals(redPackageInfo.getReceive_status())) {
                            GrabAliRpBean grabRpBean = new GrabAliRpBean(0, 1, redPackageInfo.getAmount(),
                                    redPackageInfo.getAmount(), NS_ENUM.RedPacketStatusGet, false);
                            grabRpCallBack.grabRpResult(grabRpBean);
                        } else {
                            GrabAliRpBean grabRpBean = new GrabAliRpBean(0, 1, redPackageInfo.getAmount(),
                                    redPackageInfo.getAmount(), NS_ENUM.RedPacketStatusNormal, false);
                            grabRpCallBack.grabRpResult(grabRpBean);
                        }
                        AliRpDetailActivity.enterAliRpDetailPage(activity, envelopesID, redPackageInfo);
                    }
                } else if (envelopeData != null && "-1".equals(envelopeData.getErrno())
                        && !TextUtils.isEmpty(envelopeData.getErrmsg())) {
                    Toast.makeText(getContext(), envelopeData.getErrmsg(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * With the flag already 1 it answers at once, on the caller's thread, with a built result
     * whose isAuthend is 1, and sends no request. Otherwise one POST runs on an io thread, and the
     * callback runs on the main thread with the parsed reply, or with null on any error.
     */
    public static void checkAuthenAlipay(String accid, OnCheckAuthenAlipayCallback onCheckAuthenAlipayCallback) {

        if (mAliBindState == 1) {
            if (onCheckAuthenAlipayCallback != null) {
                CheckAuthendAliData aliData = new CheckAuthendAliData();
                CheckAuthendAliData.DataBean data = new CheckAuthendAliData.DataBean();
                aliData.setData(data);
                data.setIsAuthend(1);
                onCheckAuthenAlipayCallback.onCallback(aliData);
            }
            return;
        }

        // just(0) emits one dummy item so the blocking request inside map runs once on the io
        // scheduler.
        Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Function<Integer, CheckAuthendAliData>() {
                    @Override
                    public CheckAuthendAliData apply(@NonNull Integer integer) throws Exception {
                        JSONObject param = new JSONObject();
                        param.put("accid", accid);

                        Map<String, String> headers = new HashMap<>();
                        // The signature covers the same JSON that is posted as the body, so param
                        // must not change after this line.
                        String sign = SignUtils.getSign(param);
                        LogUtil.i(sign);
                        headers.put("sign", sign);

                        String result = UtilHttp.RequestHttpPost("https://api.redpacket-service.example/g2/alipay/bind/exist", param.toString(), headers);
                        LogUtil.i(result);
                        CheckAuthendAliData data = null;
                        // An empty reply leaves data null. RxJava 2 map rejects a null return with
                        // a NullPointerException, so the error consumer runs and the callback gets
                        // null.
                        if (!TextUtils.isEmpty(result)) {
                            // Placeholder kept when the first parse throws. A reply in neither
                            // shape, or in the second shape with data other than 1, therefore
                            // returns an object with null data, which callers treat as an access
                            // error.
                            data = new CheckAuthendAliData();
                            try {
                                // The reply is first read as CheckAuthendAliData, where isAuthend 1
                                // marks the account bound and caches the state; on failure it is
                                // read again as AuthendAliData with an int data field.
                                data = new Gson().fromJson(result, CheckAuthendAliData.class);
                                if (data != null && data.getData() != null && data.getData().getIsAuthend() == 1) {
                                    mAliBindState = 1;
                                }
                            } catch (Exception exception) {
                                LogUtil.i(exception.getMessage());
                                try {
                                    AuthendAliData authenData = new Gson().fromJson(result, AuthendAliData.class);
                                    // In the second shape only data == 1 marks the account bound
                                    // and caches the state.
                                    if (authenData != null && authenData.getData() == 1) {
                                        CheckAuthendAliData.DataBean dataBean = new CheckAuthendAliData.DataBean();
                                        dataBean.setIsAuthend(authenData.getData());
                                        mAliBindState = 1;
                                        // Example: a reply whose data field is 1 gives a DataBean
                                        // with isAuthend 1 and sets the flag.
                                        data.setData(dataBean);
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }
                        }
                        return data;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CheckAuthendAliData>() {
                    @Override
                    public void accept(CheckAuthendAliData authResult) throws Exception {
                        if (onCheckAuthenAlipayCallback != null) {
                            onCheckAuthenAlipayCallback.onCallback(authResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        // Any exception from building the JSON, signing or the request lands here
                        // and reaches the callback as null.
                        if (onCheckAuthenAlipayCallback != null) {
                            onCheckAuthenAlipayCallback.onCallback(null);
                        }
                    }
                });
    }

    /**
     * Receives the parsed bind-check reply, the built bound result, or null on error.
     */
    public interface OnCheckAuthenAlipayCallback {
        void onCallback(CheckAuthendAliData authenState);
    }

    /**
     * Asks the server to remove the binding for accid on an io thread and reports the parsed
     * BaseResult on the main thread. Only errno "0" resets the cached flag to 0, so a failed
     * cancel leaves the bound state cached. An empty reply or any exception reaches the callback
     * as null.
     */
    public static void cancelAuthenAlipay(String accid, OnBaseResultCallback onBaseResultCallback) {
        Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Function<Integer, BaseResult>() {
                    @Override
                    public BaseResult apply(@NonNull Integer integer) throws Exception {
                        JSONObject param = new JSONObject();
                        param.put("accid", accid);

                        Map<String, String> headers = new HashMap<>();
                        String sign = SignUtils.getSign(param);
                        LogUtil.i(sign);
                        headers.put("sign", sign);

                        String result = UtilHttp.RequestHttpPost("https://api.redpacket-service.example/g2/alipay/bind/cancel", param.toString(), headers);
                        LogUtil.i(result);
                        BaseResult baseResult = null;
                        if (!TextUtils.isEmpty(result)) {
                            baseResult = new Gson().fromJson(result, BaseResult.class);
                            if (baseResult != null && "0".equals(baseResult.getErrno())) {
                                mAliBindState = 0;
                            }
                        }
                        return baseResult;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult authResult) throws Exception {
                        if (onBaseResultCallback != null) {
                            onBaseResultCallback.onCallback(authResult);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (onBaseResultCallback != null) {
                            onBaseResultCallback.onCallback(null);
                        }
                    }
                });
    }

}
