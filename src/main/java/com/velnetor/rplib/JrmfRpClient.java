/*
 * Static entry points that host activities call to send, open and view red packets and transfers,
 * and to update the user's profile. Callers pass their Activity, their user id and thirdToken on
 * each call, so the class keeps no state of its own. The methods come in two overload sets. The
 * older set either opens a page at once or fetches data through HttpManager first. It handles
 * server errors itself with a toast or ShowDialogActivity. The set that takes an IEntranceListener
 * first checks the wallet before sending or transferring. It hands every failed server response to
 * that listener instead. Results of the send and transfer pages return through
 * startActivityForResult and are read back with getEnvelopeInfo or getTransAccountBean.
 */
package com.velnetor.rplib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velnetor.rplib.bean.EnvelopeBean;
import com.velnetor.rplib.bean.GrabRpBean;
import com.velnetor.rplib.bean.TransAccountBean;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.http.model.RpInfoModel;
import com.velnetor.rplib.http.model.TransAccountModel;
import com.velnetor.rplib.ui.OpenRpActivity;
import com.velnetor.rplib.ui.RpDetailActivity;
import com.velnetor.rplib.ui.SendGroupEnvelopesActivity;
import com.velnetor.rplib.ui.SendSingleEnvelopesActivity;
import com.velnetor.rplib.ui.ShowDialogActivity;
import com.velnetor.rplib.ui.TransAccountActivity;
import com.velnetor.rplib.ui.TransDetailActivity;
import com.velnetor.rplib.utils.callback.GrabRpCallBack;
import com.velnetor.rplib.utils.callback.TransAccountCallBack;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.interfaces.IEntranceListener;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;

/**
 * 红包接口
 */
public class JrmfRpClient {

    /**
     * Passed as packetType to HttpManager.loadGrabIndex and to the red packet pages: 0 marks group
     * packets here, 1 single-chat packets.
     */
    private static final int GROUP_RP_TYPE = 0;
    private static final int SINGLE_RP_TYPE = 1;

    /**
     * 查看红包详情
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param randomId
     */
    public static void openRpDetail(Activity activity, String userId, String thirdToken, String userName, String userIcon, String randomId) {

        // Opens the detail page straight away with no network call, always typed as single-chat
        // (1) whatever chat the packet came from.
        RpDetailActivity.start(activity, SINGLE_RP_TYPE, userId, thirdToken, userName, userIcon, randomId);
    }

    /**
     * 发送单聊红包
     *
     * @param activity
     * @param TargetId
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param requestCode
     */
    public static void sendSingleEnvelopeForResult(Activity activity, String TargetId, String userId, String thirdToken, String userName, String userIcon,
                                                   int requestCode) {
        Intent intent = new Intent(activity, SendSingleEnvelopesActivity.class);
        // No wallet check on this overload: the send page opens at once, and its result later
        // comes back to the caller's onActivityResult under requestCode.
        enterSendRpPage(activity, intent, TargetId, userId, thirdToken, GROUP_RP_TYPE, userName, userIcon, requestCode);
    }

    /**
     * 发送群聊红包
     *
     * @param activity
     * @param TargetId
     * @param userId
     * @param thirdToken
     * @param groupNum   群聊需要传递群人数
     * @param userName
     * @param userIcon
     * @param requestCode
     */
    public static void sendGroupEnvelopeForResult(Activity activity, String TargetId, String userId, String thirdToken, int groupNum, String userName, String userIcon,
                                                  int requestCode) {
        Intent intent = new Intent(activity, SendGroupEnvelopesActivity.class);
        enterSendRpPage(activity, intent, TargetId, userId, thirdToken, groupNum, userName, userIcon, requestCode);
    }

    /**
     * 拆开单聊红包
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param randomId
     * @param callBack
     */
    public static void openSingleRp(Activity activity, String userId, String thirdToken, String userName, String userIcon, String randomId, GrabRpCallBack callBack) {
        openRedPacket(activity, SINGLE_RP_TYPE, userId, thirdToken, userName, userIcon, randomId, callBack);
    }

    /**
     * 拆开群聊红包
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param userIcon
     * @param userName
     * @param randomId
     * @param callBack
     */
    public static void openGroupRp(Activity activity, String userId, String thirdToken, String userName, String userIcon, String randomId, GrabRpCallBack callBack) {
        openRedPacket(activity, GROUP_RP_TYPE, userId, thirdToken, userName, userIcon, randomId, callBack);
    }


    /**
     * 私有，拆红包的通用方法
     */
    private static void openRedPacket(final Activity activity, final int packetType, final String userId, final String thirdToken, final String userName, final String userIcon, final String randomId, final GrabRpCallBack callBack) {
        // The loading dialog is shown before the request, and every callback path below closes it.
        DialogDisplay.getInstance().dialogLoading(activity, "\u52a0\u8f7d\u4e2d...");
        HttpManager.loadGrabIndex(activity, packetType, userId, thirdToken, randomId, userName, userIcon, new OkHttpModelCallBack<RpInfoModel>() {
            @Override
            public void onSuccess(RpInfoModel rpInfoModel) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                // The dialog is closed before this check, so a finishing activity loses its
                // spinner but gets no further pages, toasts or callbacks.
                if (!activity.isFinishing()) {
                    if (rpInfoModel.isSuccess()) {
                        // Statuses 4 and 1 skip the open page: the detail page opens with type 0,
                        // and the grab result is reported to callBack right here with its last
                        // flag false.
                        if (rpInfoModel.envelopeStatus == 4 || rpInfoModel.envelopeStatus == 1) {
                            RpDetailActivity.startWithInfo(activity, 0, rpInfoModel, userId, thirdToken, randomId);
                            //回调抢红包结果
                            GrabRpBean grabRpBean = new GrabRpBean(rpInfoModel.hasLeft, rpInfoModel.total, rpInfoModel.totalMoney, rpInfoModel.grabMoney,
                                    rpInfoModel.envelopeStatus, false);
                            if (callBack != null) {
                                callBack.grabRpResult(grabRpBean);
                            }

                        } else {
                            // Any other status goes to the open page, which receives callBack;
                            // callBack is not invoked on this path.
                            OpenRpActivity.start(activity, callBack, rpInfoModel, userId, thirdToken, randomId, packetType);
                        }
                    } else {
                        // A failed response with this exact respstat opens ShowDialogActivity with
                        // the user's credentials; any other failure shows the server's respmsg.
                        if ("U0051".equals(rpInfoModel.respstat)) {
                            ShowDialogActivity.start(activity, userId, thirdToken);
                        } else {
                            ToastUtil.showToast(activity, rpInfoModel.respmsg);
                            DialogDisplay.getInstance().dialogCloseLoading(activity);
                        }
                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                // Network failures show a fixed string resource, not errMsg, and unlike onSuccess
                // this path runs even if the activity is finishing.
                ToastUtil.showToast(activity, activity.getString(R.string.network_error));
                DialogDisplay.getInstance().dialogCloseLoading(activity);
            }
        });
    }

    /**
     * 转账
     *
     * @param activity
     * @param TargetId
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param recUserName
     * @param recUserIcon
     * @param requestCode
     */
    public static void transAccountForResult(Activity activity, String TargetId, String userId, String thirdToken, String userName, String userIcon
            , String recUserName, String recUserIcon, int requestCode) {
        // Opens the transfer page directly; the result comes back under requestCode and can be
        // read with getTransAccountBean.
        TransAccountActivity.start(activity, TargetId, userId, thirdToken, userName, userIcon, recUserName, recUserIcon, requestCode);

    }

    /**
     * 查看转账详情：
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param transferOrder
     * @param callBack
     */
    public static void openTransDetail(final Activity activity, final String userId, final String thirdToken, final String transferOrder, final TransAccountCallBack callBack) {

        DialogDisplay.getInstance().dialogLoading(activity, activity.getString(R.string.loading));

        // The detail is fetched before any page opens, so TransDetailActivity gets a populated
        // model through startWithModel.
        HttpManager.getTransferDetail(activity, userId, thirdToken, transferOrder, new OkHttpModelCallBack<TransAccountModel>() {

            @Override
            public void onSuccess(TransAccountModel transAccountModel) {

                // Closed first, before any branch, so every outcome below leaves no spinner; there
                // is no isFinishing check in this method.
                DialogDisplay.getInstance().dialogCloseLoading(activity);

                if (transAccountModel.isSuccess()) {
                    TransDetailActivity.startWithModel(activity, userId, thirdToken, transferOrder, transAccountModel, callBack);
                } else {
                    // This respstat opens ShowDialogActivity; other failed responses show the
                    // server's respmsg.
                    if ("U0049".equals(transAccountModel.respstat)) {
                        ShowDialogActivity.start(activity, userId, thirdToken);
                    } else {
                        ToastUtil.showToast(activity, transAccountModel.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                // Unlike the red packet paths, the transport's own errMsg is shown to the user.
                ToastUtil.showToast(activity, errMsg);
            }
        });
    }

    /**
     * 修改用户信息
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param updateCallBack
     */
    public static void updateUserInfo(Activity activity, String userId, String thirdToken, String userName, String userIcon, OkHttpModelCallBack<BaseModel> updateCallBack) {
        // Passes the caller's callback straight through; no dialog or toast is shown here, so the
        // caller handles both outcomes.
        HttpManager.updateUserInfo(activity, userId, thirdToken, userName, userIcon, updateCallBack);
    }

    /**
     * 修改用户信息
     *
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param updateCallBack
     */
    public static void updateUserInfo(String userId, String thirdToken, String userName, String userIcon, OkHttpModelCallBack<BaseModel> updateCallBack) {
        // Same request without a host Activity: null is passed where the activity would go.
        HttpManager.updateUserInfo(null, userId, thirdToken, userName, userIcon, updateCallBack);
    }

    /**
     * Copies the caller's identity and target into a Bundle for the send pages. The groupNum argument
     * is always stored under "group_num"; the group entry passes the real member count and both
     * single-chat entries pass GROUP_RP_TYPE, so the single page receives 0 there.
     */
    static void enterSendRpPage(Activity activity, Intent intent, String TargetId, String userId, String thirdToken,
                                int groupNum, String userName, String userIcon, int requestCode) {
        // The receiving page reads these keys; userName and userIcon are left out entirely when
        // null or empty, so the page sees them as absent rather than blank.
        Bundle bundle = new Bundle();
        bundle.putString("TargetId", TargetId);
        bundle.putString("userId", userId);
        bundle.putString("thirdToken", thirdToken);
        bundle.putInt("group_num", groupNum);
        if (StringUtil.isNotEmpty(userName)) {
            bundle.putString("userName", userName);
        }

        if (StringUtil.isNotEmpty(userIcon)) {
            bundle.putString("userIcon", userIcon);
        }
        intent.putExtras(bundle);
        // The result comes back to activity.onActivityResult with this requestCode, not to any
        // callback here.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取红包信息
     *
     * @param data
     */
    public static EnvelopeBean getEnvelopeInfo(Intent data) {
        EnvelopeBean info = null;
        // A null Intent gives null. An Intent that lacks these extras gives a bean with null
        // strings and envelopeType -1, for example when the page was left without sending.
        if (data != null) {
            info = new EnvelopeBean();
            info.setEnvelopesID(data.getStringExtra("envelopesID"));
            info.setEnvelopeMessage(data.getStringExtra("envelopeMessage"));
            info.setEnvelopeName(data.getStringExtra("envelopeName"));
            info.setEnvelopeAmount(data.getStringExtra("envelopeAmount"));
            info.setEnvelopeNumber(data.getStringExtra("envelopeNumber"));
            info.setEnvelopeType(data.getIntExtra("envelopeType", -1));
        }
        return info;
    }

    /**
     * 获取转账信息
     *
     * @param data
     */
    public static TransAccountBean getTransAccountBean(Intent data) {
        TransAccountBean info = null;
        // Same rule as getEnvelopeInfo: null Intent gives null, and missing extras give null
        // fields; all four values are read as strings.
        if (data != null) {
            info = new TransAccountBean();
            info.setTransferOrder(data.getStringExtra("transferOrder"));
            info.setTransferAmount(data.getStringExtra("transferAmount"));
            info.setTransferDesc(data.getStringExtra("transferDesc"));
            info.setTransferStatus(data.getStringExtra("transferStatus"));
        }
        return info;
    }

    /**
     * 发送单聊红包
     *
     * @param activity
     * @param TargetId
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param requestCode
     * @param listener
     */
    public static void sendSingleEnvelopeForResult(final Activity activity, final String TargetId, final String userId, final String thirdToken, final String userName, final String userIcon,
                                                   final int requestCode, final IEntranceListener listener) {
        DialogDisplay.getInstance().dialogLoading(activity, "\u52a0\u8f7d\u4e2d...");
        // The wallet is checked before the send page may open; nothing is launched until this
        // request returns.
        HttpManager.checkWallet(activity, userId, thirdToken, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                // Here the dialog is closed only inside the finishing check, so a finishing
                // activity keeps no further UI work but also skips closing.
                if (!activity.isFinishing()) {

                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                    if (baseModel.isSuccess()) {
                        Intent intent = new Intent(activity, SendSingleEnvelopesActivity.class);
                        enterSendRpPage(activity, intent, TargetId, userId, thirdToken, GROUP_RP_TYPE, userName, userIcon, requestCode);
                    } else {
                        // On a failed check the page does not open; respstat and respmsg go to the
                        // listener, and with a null listener the user sees nothing more.
                        if (listener != null) {
                            listener.onEnterResult(baseModel.respstat, baseModel.respmsg);
                        }
                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                if (!activity.isFinishing()) {
                    // Network failures use a different string resource (net_error_l) from the red
                    // packet open paths.
                    ToastUtil.showToast(activity, activity.getString(R.string.net_error_l));
                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                }
            }
        });

    }

    /**
     * 发送群聊红包：
     *
     * @param activity
     * @param TargetId
     * @param userId
     * @param thirdToken
     * @param groupNum   群聊需要传递群人数
     * @param userName
     * @param userIcon
     * @param requestCode
     * @param listener
     */
    public static void sendGroupEnvelopeForResult(final Activity activity, final String TargetId, final String userId, final String thirdToken, final int groupNum,
                                                  final String userName, final String userIcon,
                                                  final int requestCode, final IEntranceListener listener) {

        DialogDisplay.getInstance().dialogLoading(activity, "\u52a0\u8f7d\u4e2d...");
        // Same flow as the single-chat listener variant, but it opens the group page and forwards
        // the real groupNum.
        HttpManager.checkWallet(activity, userId, thirdToken, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                if (!activity.isFinishing()) {

                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                    if (baseModel.isSuccess()) {
                        Intent intent = new Intent(activity, SendGroupEnvelopesActivity.class);
                        // groupNum reaches the page under "group_num" unchanged; zero or negative
                        // counts are not checked here.
                        enterSendRpPage(activity, intent, TargetId, userId, thirdToken, groupNum, userName, userIcon, requestCode);
                    } else {
                        if (listener != null) {
                            listener.onEnterResult(baseModel.respstat, baseModel.respmsg);
                        }

                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.net_error_l));
                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                }
            }
        });

    }

    /**
     * 拆开单聊红包
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param envelopesID
     * @param callBack
     * @param listener
     */
    public static void openSingleRp(Activity activity, String userId, String thirdToken, String userName, String userIcon, String envelopesID,
                                    GrabRpCallBack callBack, IEntranceListener listener) {
        // Opening does not check the wallet; the listener only receives failed server responses
        // from loadGrabIndex.
        openRedPacket(activity, SINGLE_RP_TYPE, userId, thirdToken, userName, userIcon, envelopesID, callBack, listener);
    }

    /**
     * 拆开群聊红包
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param envelopesID
     * @param callBack
     * @param listener
     */
    public static void openGroupRp(Activity activity, String userId, String thirdToken, String userName, String userIcon, String envelopesID,
                                   GrabRpCallBack callBack, IEntranceListener listener) {
        // Same as openSingleRp with a listener, but with packet type 0.
        openRedPacket(activity, GROUP_RP_TYPE, userId, thirdToken, userName, userIcon, envelopesID, callBack, listener);
    }

    /**
     * 私有，拆红包的通用方法
     */
    private static void openRedPacket(final Activity activity, final int packetType, final String userId, final String thirdToken, final String userName, final String userIcon, final String randomId, final GrabRpCallBack callBack, final IEntranceListener listener) {
        DialogDisplay.getInstance().dialogLoading(activity, "\u52a0\u8f7d\u4e2d...");
        HttpManager.loadGrabIndex(activity, packetType, userId, thirdToken, randomId, userName, userIcon, new OkHttpModelCallBack<RpInfoModel>() {
            @Override
            public void onSuccess(RpInfoModel rpInfoModel) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                if (!activity.isFinishing()) {
                    // A null model is treated like a network failure instead of being
                    // dereferenced.
                    if (rpInfoModel == null) {
                        ToastUtil.showToast(activity, activity.getString(R.string.network_error));
                    } else {
                        if (rpInfoModel.isSuccess()) {
                            // Same split as the older openRedPacket: statuses 4 and 1 report
                            // through callBack and open details, and others open OpenRpActivity.
                            if (rpInfoModel.envelopeStatus == 4 || rpInfoModel.envelopeStatus == 1) {
                                RpDetailActivity.startWithInfo(activity, 0, rpInfoModel, userId, thirdToken, randomId);
                                //回调抢红包结果
                                GrabRpBean grabRpBean = new GrabRpBean(rpInfoModel.hasLeft, rpInfoModel.total, rpInfoModel.totalMoney, rpInfoModel.grabMoney,
                                        rpInfoModel.envelopeStatus, false);
                                if (callBack != null) {
                                    callBack.grabRpResult(grabRpBean);
                                }

                            } else {
                                OpenRpActivity.start(activity, callBack, rpInfoModel, userId, thirdToken, randomId, packetType);
                            }
                        } else {
                            // Failed responses go only to the listener: no toast and no
                            // ShowDialogActivity, unlike the older overload.
                            if (listener != null) {
                                listener.onEnterResult(rpInfoModel.respstat, rpInfoModel.respmsg);
                            }

                        }
                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                // Transport failures are still shown as a toast, not sent to the listener, and run
                // even if the activity is finishing.
                ToastUtil.showToast(activity, activity.getString(R.string.network_error));
            }
        });
    }

    /**
     * 转账
     *
     * @param activity
     * @param TargetId
     * @param userId
     * @param thirdToken
     * @param userName
     * @param userIcon
     * @param recUserName
     * @param recUserIcon
     * @param requestCode
     * @param listener
     */
    public static void transAccountForResult(final Activity activity, final String TargetId, final String userId, final String thirdToken, final String userName, final String
                                                     userIcon
            , final String recUserName, final String recUserIcon, final int requestCode, final IEntranceListener listener) {

        DialogDisplay.getInstance().dialogLoading(activity, "\u52a0\u8f7d\u4e2d...");
        // The wallet is checked first; the transfer page opens only on a successful response.
        HttpManager.checkWallet(activity, userId, thirdToken, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                if (!activity.isFinishing()) {

                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                    if (baseModel.isSuccess()) {
                        // The arguments are the same as the older transAccountForResult, so the
                        // result also returns under requestCode.
                        TransAccountActivity.start(activity, TargetId, userId, thirdToken, userName, userIcon, recUserName, recUserIcon, requestCode);
                    } else {
                        if (listener != null) {
                            listener.onEnterResult(baseModel.respstat, baseModel.respmsg);
                        }
                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.net_error_l));
                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                }
            }
        });


    }

    /**
     * 查看转账详情：
     *
     * @param activity
     * @param userId
     * @param thirdToken
     * @param transferOrder
     * @param callBack
     * @param listener
     */
    public static void openTransDetail(final Activity activity, final String userId, final String thirdToken, final String transferOrder, final TransAccountCallBack callBack, final IEntranceListener listener) {
        DialogDisplay.getInstance().dialogLoading(activity, "\u52a0\u8f7d\u4e2d...");
        // Only the wallet is checked here; the transfer detail itself is not preloaded, unlike the
        // older openTransDetail.
        HttpManager.checkWallet(activity, userId, thirdToken, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                if (!activity.isFinishing()) {

                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                    if (baseModel.isSuccess()) {
                        // TransDetailActivity.start takes the order id without a model, so that
                        // page must load the detail itself.
                        TransDetailActivity.start(activity, userId, thirdToken, transferOrder, callBack);
                    } else {
                        if (listener != null) {
                            listener.onEnterResult(baseModel.respstat, baseModel.respmsg);
                        }
                    }
                }
            }

            @Override
            public void onFail(String errMsg) {
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.net_error_l));
                    DialogDisplay.getInstance().dialogCloseLoading(activity);
                }
            }
        });


    }

}
