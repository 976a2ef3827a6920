/*
 * Static helpers that each build a form-parameter map and post it to a relative API path through
 * the shared OkHttpWork singleton; the parsed reply reaches the caller only through the typed
 * OkHttpModelCallBack, since every method returns void. Each method except init starts from
 * buildCommonParams, which supplies the partner id read from SPManager, device and SDK details and
 * an optional valiAuth flag, then adds the user id, third-party token and its own fields on top.
 * Yuan amounts are turned into whole cents, transaction passwords are encrypted with DesUtil, and
 * avatar URLs are Base64-encoded only when they start with "http". init is separate: it gathers
 * device details on a ThreadUtil worker and uploads them to a full URL instead of a relative path.
 */
package com.velnetor.rplib.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.velnetor.rplib.http.model.BaseModel;
import com.velnetor.rplib.http.model.RpInfoModel;
import com.velnetor.rplib.http.model.BankListModel;
import com.velnetor.rplib.http.model.BindCardModel;
import com.velnetor.rplib.http.model.MobileTokenModel;
import com.velnetor.rplib.http.model.EnvelopeConfigModel;
import com.velnetor.rplib.http.model.PayModel;
import com.velnetor.rplib.http.model.ReceiveHistoryModel;
import com.velnetor.rplib.http.model.RedEnvelopeInfo;
import com.velnetor.rplib.http.model.PayStatusModel;
import com.velnetor.rplib.http.model.EnvelopeDetailModel;
import com.velnetor.rplib.http.model.SendHistoryModel;
import com.velnetor.rplib.http.model.BankCardInfoModel;
import com.velnetor.rplib.http.model.TransAccountModel;
import com.velnetor.rplib.http.model.TransferInfoModel;
import com.velnetor.rplib.http.model.ConfirmTransferModel;
import com.velnetor.rplib.http.model.FindTranPwdModel;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.Base64;
import com.velnetor.tools.utils.DesUtil;
import com.velnetor.tools.utils.RequireInfoUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ThreadUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class HttpManager {

    /**
     * Sent as sdkVersion by buildCommonParams on every API call and by init's device upload; it is
     * a non-final static, so reassigning it changes all later requests.
     */
    static String sdkVersion = "2.2.6";

    /**
     * 钱包查询接口
     *
     * @param custUid
     * @param thirdToken
     * @param callBack 返回数据回调
     */
    public static void checkWallet(Context context, String custUid, String thirdToken, OkHttpModelCallBack<BaseModel> callBack) {
        // Only the user id and token are added to the common map; the wallet answer arrives later
        // through callBack as a BaseModel.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v3/wallet/ifWallet.shtml", params, callBack);
    }

    /**
     * 拆红包界面所需信息
     *
     * @param type       (0：群红包，其他：单红包)
     * @param custUid
     * @param thirdToken
     * @param envelopeId 红包id
     * @param nickName   昵称
     * @param avatar     头像
     * @param callBack
     */
    public static void loadGrabIndex(Context context, int type, String custUid, String thirdToken,
                                     String envelopeId, String nickName, String avatar,
                                     OkHttpModelCallBack<RpInfoModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        // nickName is put only when StringUtil.isNotEmpty accepts it, so otherwise the key is
        // absent rather than sent blank.
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }

        // The avatar is dropped unless it begins with "http", e.g. a local path "/sdcard/a.png" is
        // not sent; an accepted URL goes out as Base64 of its bytes in the platform default
        // charset, under the key avatarUrl here while grabEnvelope and getGrabDetail use avatar.
        if (StringUtil.isNotEmpty(avatar) && avatar.startsWith("http")) {
            params.put("avatarUrl", Base64.encode(avatar.getBytes()));
        }
        // Only type 0 picks the group path; every other value, including negatives, picks the
        // single path, e.g. type 1 and type 2 both post to singleGrab/index.
        String urlSuffix = (type == 0) ? "api/v2/redEnvelope/groupGrab/index.shtml" :
                "api/v2/redEnvelope/singleGrab/index.shtml";
        OkHttpWork.getInstance().post(context, urlSuffix, params, callBack);
    }

    /**
     * 抢红包界面，开红包
     *
     * @param custUid
     * @param thirdToken
     * @param type       (0：群红包，其他：单红包)
     * @param envelopeId 红包id
     * @param nickName   昵称
     * @param avatar     头像
     * @param callBack
     */
    public static void grabEnvelope(Context context, String custUid, String thirdToken, int type, String envelopeId, String nickName, String avatar, OkHttpModelCallBack<RpInfoModel> callBack) {
        // Same fields and filters as loadGrabIndex, but posted to the grab path instead of the
        // index path, and with the avatar under the key avatar.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }

        if (StringUtil.isNotEmpty(avatar) && avatar.startsWith("http")) {
            params.put("avatar", Base64.encode(avatar.getBytes()));
        }
        // As in loadGrabIndex, only type 0 is treated as a group envelope.
        String urlSuffix = (type == 0) ? "api/v2/redEnvelope/groupGrab/grab.shtml" :
                "api/v2/redEnvelope/singleGrab/grab.shtml";
        OkHttpWork.getInstance().post(context, urlSuffix, params, callBack);
    }

    /**
     * 查看红包领取详情
     *
     * @param custUid
     * @param thirdToken
     * @param envelopeId 红包ID
     * @param nickName   昵称
     * @param avatar     头像
     * @param callBack
     */
    public static void getGrabDetail(Context context, String custUid, String thirdToken, String envelopeId, String nickName, String avatar, OkHttpModelCallBack<RpInfoModel> callBack) {
        // There is no type switch here: group and single envelopes share one detail path, keyed by
        // envelopeId alone.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }

        if (StringUtil.isNotEmpty(avatar) && avatar.startsWith("http")) {
            params.put("avatar", Base64.encode(avatar.getBytes()));
        }
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/grab/detail.shtml", params, callBack);
    }

    /**
     * 查看红包领取详情（分页）
     *
     * @param custUid
     * @param thirdToken
     * @param envelopeId 红包ID
     * @param nickName   昵称
     * @param avatar     头像
     * @param page       页数
     * @param callBack
     */
    public static void getGrabDetailByPage(Context context, String custUid, String thirdToken, String envelopeId,
                                           String nickName, String avatar, int page, OkHttpModelCallBack<RpInfoModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        // page goes in as a boxed Integer, not a String as the money fields do, so its text form
        // is left to OkHttpWork.post; no lower bound or default is applied.
        params.put("page", page);
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }

        if (StringUtil.isNotEmpty(avatar) && avatar.startsWith("http")) {
            params.put("avatar", Base64.encode(avatar.getBytes()));
        }
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/grab/detailByPage.shtml", params,
                callBack);
    }


    /**
     * 红包发送记录
     *
     * @param custUid
     * @param thirdToken
     * @param page       页数
     * @param pageSize   一页的条数
     * @param callBack
     */
    public static void getSendHistory(Context context, String custUid, String thirdToken, int page, int pageSize,
                                      OkHttpModelCallBack<SendHistoryModel> callBack) {
        // page and pageSize are passed through as given, so zero or negative values reach the
        // server unchanged.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("page", page);
        params.put("pageSize", pageSize);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/sendHistory.shtml", params, callBack);
    }


    /**
     * 红包接收记录
     *
     * @param custUid
     * @param thirdToken
     * @param page       页数
     * @param pageSize   一页的条数
     * @param callBack
     */
    public static void getReceiveHistory(Context context, String custUid, String thirdToken,
                                         int page, int pageSize, OkHttpModelCallBack<ReceiveHistoryModel> callBack) {
        // Mirrors getSendHistory with the receive path: same paging keys and the same absence of
        // local checks.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("page", page);
        params.put("pageSize", pageSize);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/receiveHistory.shtml", params,
                callBack);
    }


    /**
     * 发送单个红包
     *
     * @param custUid
     * @param thirdToken
     * @param money         金额（元）
     * @param summary       红包留言
     * @param receiveUserId 接收用户ID
     * @param envelopeName  红包名称，为空时取partner_name
     * @param callBack
     */
    public static void sendSingleEnvelope(Context context, String custUid, String thirdToken, String money, String summary,
                                       String receiveUserId, String envelopeName, OkHttpModelCallBack<RedEnvelopeInfo> callBack) {
        // The fallback name below is read through JrmfClient.getAppContext(), not the context
        // argument, and becomes an empty string when no partner_name is stored.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        // 名称为空时取partner_name
        params.put("envelopeName", StringUtil.isEmpty(envelopeName) ?
                SPManager.getInstance().getString(JrmfClient.getAppContext(), "partner_name", "") : envelopeName);
        // The key is spelled receiveUserid, with a lower-case id, and that spelling is what the
        // server receives.
        params.put("receiveUserid", receiveUserId);
        params.put("summary", summary);
        // Yuan become whole cents: "12.5" × 100 = 1250.0, intValue gives 1250, sent as "1250".
        // intValue drops any fraction below a cent ("0.019" → 1.9 → 1) and keeps only the low 32
        // bits beyond int range; a null or non-numeric money throws before any request is made.
        params.put("money", String.valueOf(new BigDecimal(money).multiply(new BigDecimal
                ("100")).intValue()));
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/single.shtml", params,
                callBack);
    }


    /**
     * 发送红包接口参数(群发)
     *
     * @param custUid
     * @param thirdToken
     * @param number          数量
     * @param money           金额（元）
     * @param summary         红包留言
     * @param redEnvelopeType 红包类型
     * @param envelopeName    红包名称，为空时取partner_name
     * @param groupId         群ID
     * @param callBack
     */
    public static void sendGroupEnvelope(Context context, String custUid, String thirdToken, String number, String money, String summary, int redEnvelopeType, String envelopeName, String groupId, OkHttpModelCallBack callBack) {
        // callBack is a raw OkHttpModelCallBack here, so the model the reply is parsed into is set
        // by the caller's callback, not by this signature.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);

        // 名称为空时取partner_name
        params.put("envelopeName", StringUtil.isEmpty(envelopeName) ?
                SPManager.getInstance().getString(JrmfClient.getAppContext(), "partner_name", "") : envelopeName);

        // number and groupId go out as the caller's strings without checks; redEnvelopeType is
        // turned into text, so 1 is sent as "1".
        params.put("number", number);
        params.put("groupId", groupId);
        params.put("summary", summary);
        params.put("redEnvelopeType", String.valueOf(redEnvelopeType));
        // Same yuan-to-cent conversion as sendSingleEnvelope, e.g. "8.88" becomes "888", with the
        // same truncation and exception behaviour.
        params.put("money", String.valueOf(new BigDecimal(money).multiply(new BigDecimal
                ("100")).intValue()));
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/group.shtml", params, callBack);
    }

    /**
     * 红包设置接口
     *
     * @param custUid
     * @param thirdToken
     * @param nickName   用户昵称
     * @param avatarUrl  用户头像
     * @param callBack
     */
    public static void getEnvelopeConfig(Context context, String custUid, String thirdToken,
                                          String nickName, String avatarUrl,
                                          OkHttpModelCallBack<EnvelopeConfigModel> callBack) {
        // Nickname and avatar follow the same omit-if-empty and http-only Base64 rules as
        // loadGrabIndex, with the avatar under avatarUrl.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }

        if (StringUtil.isNotEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
            params.put("avatarUrl", Base64.encode(avatarUrl.getBytes()));
        }
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/getRedInfo.shtml", params, callBack);
    }

    /**
     * 根据红包id拉取红包信息接口
     *
     * @param custUid
     * @param thirdToken
     * @param envelopeId
     * @param callBack
     */
    public static void queryEnvelopeById(Context context, String custUid, String thirdToken, String envelopeId, OkHttpModelCallBack<EnvelopeDetailModel> callBack) {
        // Looks an envelope up by envelopeId alone; unlike the grab calls, no type is needed to
        // choose the path.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/queryRedEnvelopeById.shtml", params, callBack);
    }

    /**
     * 红包支付接口
     *
     * @param custUid
     * @param thirdToken
     * @param payType      支付类型（1时按paytype 5提交验证码）
     * @param envelopeId   红包Id
     * @param bankCardNo   银行卡号
     * @param payCode      交易密码、手机验证码
     * @param tradeId      交易id
     * @param callBack
     */
    public static void payEnvelope(Context context, String custUid, String thirdToken, int payType,
                                   String envelopeId, String bankCardNo, String payCode, String tradeId, OkHttpModelCallBack<PayModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        params.put("bankCardNo", bankCardNo);

        // payType 1 is sent as paytype "5", with tradeId as trade_id and payCode unchanged as
        // trade_code; any other payType is sent as its own number, e.g. 2 → "2", with payCode
        // encrypted as aesTranPwd and no trade_id at all.
        if (payType == 1) {
            params.put("paytype", String.valueOf(5));
            params.put("trade_id", tradeId);
            params.put("trade_code", payCode);
        } else {
            params.put("paytype", String.valueOf(payType));
            // All six encrypting call sites in this class (both pay methods, setTranPwd,
            // modifyTranPwd, saveUserInfo, saveUserPwd) pass the same key literal to
            // DesUtil.encrypt, so changing it here alone would make this field differ from the
            // others.
            params.put("aesTranPwd", DesUtil.encrypt(payCode, "DES_KEY_PLACEHOLDER"));
        }
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/pay.shtml", params, callBack);
    }

    /**
     * 转账支付接口
     *
     * @param custUid
     * @param thirdToken
     * @param payType      支付类型（1时按paytype 5提交验证码）
     * @param orderNo      转账订单编号
     * @param bankCardNo   银行卡号
     * @param payCode      交易密码、手机验证码
     * @param tradeId      交易id
     * @param callBack
     */
    public static void payTransfer(Context context, String custUid, String thirdToken, int payType,
                                   String orderNo, String bankCardNo, String payCode, String tradeId, OkHttpModelCallBack<PayModel> callBack) {
        // Same branching as payEnvelope, but the order travels as transferOrderNo and is posted to
        // the transfer pay path.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("transferOrderNo", orderNo);
        params.put("bankCardNo", bankCardNo);

        // payType 1 again maps to paytype "5" with trade_id and trade_code; every other value
        // sends an encrypted aesTranPwd instead.
        if (payType == 1) {
            params.put("paytype", String.valueOf(5));
            params.put("trade_id", tradeId);
            params.put("trade_code", payCode);
        } else {
            params.put("paytype", String.valueOf(payType));
            params.put("aesTranPwd", DesUtil.encrypt(payCode, "DES_KEY_PLACEHOLDER"));
        }
        OkHttpWork.getInstance().post(context, "api/v2/transfer/pay.shtml", params, callBack);
    }


    /**
     * 获取转账信息
     *
     * @param custUid       用户uid
     * @param nickname      用户昵称
     * @param avatarUrl     用户头像
     * @param thirdToken
     * @param recCustUid    接收用户uid
     * @param recCustName   接收用户名
     * @param recCustAvatar 接收用户头像
     * @param callBack
     */
    public static void fetchTransferInfo(Context context, String custUid, String nickname,
                                         String avatarUrl, String thirdToken, String recCustUid, String recCustName, String recCustAvatar,
                                         OkHttpModelCallBack<TransferInfoModel> callBack) {
        // HashMap keeps no order, so putting thirdToken before custUid here makes no difference to
        // the request.
        Map<String, Object> params = buildCommonParams(context);
        params.put("thirdToken", thirdToken);
        params.put("custUid", custUid);
        if (StringUtil.isNotEmpty(nickname)) {
            params.put("nickName", nickname);
        }

        if (StringUtil.isNotEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
            params.put("avatarUrl", Base64.encode(avatarUrl.getBytes()));
        }

        // recCustUid is always put, even when null, while the receiver's name and avatar use the
        // same omit-if-empty and http-only rules as the sender's fields.
        params.put("recCustUid", recCustUid);
        if (StringUtil.isNotEmpty(recCustName)) {
            params.put("recCustName", recCustName);
        }
        if (StringUtil.isNotEmpty(recCustAvatar) && recCustAvatar.startsWith("http")) {
            params.put("recCustAvatar", Base64.encode(recCustAvatar.getBytes()));
        }
        OkHttpWork.getInstance().post(context, "api/v2/transfer/getTransferInfo.shtml", params,
                callBack);
    }


    /**
     * 向用户转账
     *
     * @param custUid
     * @param thirdToken
     * @param recCustUid   转账用户ID
     * @param amount       金额（元）
     * @param transferDesc 转账描述
     * @param callBack
     */
    public static void confirmTransferInfo(Context context, String custUid, String thirdToken, String recCustUid,
                                           String amount, String transferDesc, OkHttpModelCallBack<ConfirmTransferModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("recCustUid", recCustUid);
        params.put("transferDesc", transferDesc);
        // The amount is converted to cents like the envelope money, e.g. "0.01" → "1";
        // transferDesc, unlike nickName elsewhere, is put even when empty or null.
        params.put("amount", String.valueOf(new BigDecimal(amount).multiply(new BigDecimal
                ("100")).intValue()));
        OkHttpWork.getInstance().post(context, "api/v2/transfer/confirmTransferInfo.shtml",
                params, callBack);
    }


    /**
     * 根据单号获取转账详情
     *
     * @param custUid
     * @param thirdToken
     * @param transferOrderNo 转账单号
     * @param callBack
     */
    public static void getTransferDetail(Context context, String custUid, String thirdToken,
                                         String transferOrderNo, OkHttpModelCallBack<TransAccountModel> callBack) {
        // transferOrderNo is the key shared by this call, confirmTransfer, backTransfer and
        // payTransfer; queryTransferPayStatus sends the order under orderNo instead.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("transferOrderNo", transferOrderNo);
        OkHttpWork.getInstance().post(context, "api/v2/transfer/transferDetail.shtml", params,
                callBack);
    }


    /**
     * 确认转账
     *
     * @param custUid
     * @param thirdToken
     * @param transferOrderNo
     * @param callBack
     */
    public static void confirmTransfer(Context context, String custUid, String thirdToken, String
            transferOrderNo, OkHttpModelCallBack<BaseModel> callBack) {
        // Carries only the order number and identity fields; the path alone tells the server what
        // to do with the order.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("transferOrderNo", transferOrderNo);
        OkHttpWork.getInstance().post(context, "api/v2/transfer/transferConfirm.shtml", params,
                callBack);
    }


    /**
     * 退还转账
     *
     * @param custUid
     * @param thirdToken
     * @param transferOrderNo
     * @param callBack
     */
    public static void backTransfer(Context context, String custUid, String thirdToken, String transferOrderNo, OkHttpModelCallBack<BaseModel> callBack) {
        // Same three fields as confirmTransfer; only the path differs.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("transferOrderNo", transferOrderNo);
        OkHttpWork.getInstance().post(context, "api/v2/transfer/transferBack.shtml", params, callBack);
    }


    /**
     * 手机短信验证码接口
     *
     * @param custUid
     * @param thirdToken
     * @param realName   真实姓名
     * @param identityNo 身份证号码
     * @param bankNo     银行编码
     * @param bankCardNo 银行卡号
     * @param mobileNo   手机号码
     * @param callBack
     */
    public static void sendVerifyCode(Context context, String custUid, String thirdToken, String realName, String identityNo, String bankNo,
                                      String bankCardNo, String mobileNo, OkHttpModelCallBack<MobileTokenModel> callBack) {
        // Card-holder fields use camelCase keys here (realName, identityNo, bankCardNo, mobileNo);
        // bindCard later resends the same values under lower-case keys.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        params.put("bankNo", bankNo);
        params.put("bankCardNo", bankCardNo);
        params.put("mobileNo", mobileNo);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/vailCardSendCode.shtml", params, callBack);
    }

    /**
     * 绑卡接口参数
     *
     * @param custUid
     * @param thirdToken
     * @param mobileToken 发送短信验证码接口返回的凭证
     * @param realName    真实姓名
     * @param identityNo  身份证号码
     * @param bankNo      银行编码
     * @param bankCardNo  银行卡号
     * @param mobileNo    手机号码
     * @param phoneCode   短信验证码
     * @param callBack
     */
    public static void bindCard(Context context, String custUid, String thirdToken, String mobileToken, String realName, String identityNo, String bankNo,
                                String bankCardNo, String mobileNo, String phoneCode, OkHttpModelCallBack<BindCardModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        // Keys are lower-case (realname, identityno, bankno, bankcardno, mobiletelno), unlike
        // sendVerifyCode, and renaming them would change what the server receives.
        params.put("mobileToken", mobileToken);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realname", realName);
        params.put("identityno", identityNo);
        params.put("bankno", bankNo);
        params.put("bankcardno", bankCardNo);
        params.put("mobiletelno", mobileNo);
        params.put("phoneCode", phoneCode);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/bindCardVailCode.shtml", params, callBack);
    }

    /**
     * 银行列表接口
     *
     * @param custUid
     * @param thirdToken
     * @param callBack
     */
    public static void getBankList(Context context, String custUid, String thirdToken, OkHttpModelCallBack<BankListModel> callBack) {
        // Only the common map plus identity fields are sent; the bank list comes back as a
        // BankListModel.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/banklist.shtml", params, callBack);
    }

    /**
     * 实名认证
     *
     * @param custUid
     * @param thirdToken
     * @param realname    真实姓名
     * @param identityno  身份证号码
     * @param callBack
     */
    public static void certify(Context context, String custUid, String thirdToken, String realname, String identityno, OkHttpModelCallBack<BaseModel> callBack) {
        // The lower-case parameters realname and identityno are sent under the camelCase keys
        // realName and identityNo.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realname);
        params.put("identityNo", identityno);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/certify.shtml", params, callBack);
    }

    /**
     * 验证银行卡信息接口
     *
     * @param custUid
     * @param thirdToken
     * @param bankCardNo 银行卡号
     * @param callBack
     */
    public static void validateBankCard(Context context, String custUid, String thirdToken, String bankCardNo, OkHttpModelCallBack<BankCardInfoModel> callBack) {
        // The card number is sent as given; no format or length check happens here.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("bankCardNo", bankCardNo);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/vailBankInfo.shtml", params, callBack);
    }

    /**
     * 设置交易密码接口
     *
     * @param custUid
     * @param thirdToken
     * @param aesTranPwd 交易密码
     * @param callBack
     */
    public static void setTranPwd(Context context, String custUid, String thirdToken, String aesTranPwd, OkHttpModelCallBack<BaseModel> callBack) {
        // Whatever arrives as aesTranPwd is encrypted here with DesUtil before sending, so a
        // caller that had already encrypted it would have it encrypted a second time.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranPwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/setTranPwd.shtml", params, callBack);
    }

    /**
     * 重置交易密码发送验证码接口
     *
     * @param custUid
     * @param thirdToken
     * @param realName   真实姓名
     * @param identityNo 身份证号码
     * @param mobileNo   手机号码
     * @param callBack
     */
    public static void resetTranPwdSendCode(Context context, String custUid, String thirdToken, String realName, String identityNo, String mobileNo, OkHttpModelCallBack<MobileTokenModel> callBack) {
        // Uses camelCase identity keys like sendVerifyCode and also returns a MobileTokenModel
        // through callBack.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        params.put("mobileNo", mobileNo);
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/resetTranPwdSendCode.shtml", params, callBack);
    }

    /**
     * 找回交易密码接口(验证手机接口)
     * @param activity
     * @param custUid
     * @param thirdToken
     * @param mobileToken
     * @param phoneCode
     * @param callBack
     */
    public static void findTranPwdValiCode(Activity activity,String custUid, String thirdToken, String mobileToken, String phoneCode, OkHttpModelCallBack<FindTranPwdModel> callBack) {
        // Takes an Activity, which buildCommonParams and OkHttpWork.post accept as a Context;
        // mobileToken and phoneCode are sent unchanged.
        Map<String, Object> params = buildCommonParams(activity);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("mobileToken", mobileToken);
        params.put("phoneCode", phoneCode);
        OkHttpWork.getInstance().post(activity, "api/v2/redEnvelope/findTranPwdValiCode.shtml", params, callBack);
    }
    /**
     * 找回交易密码接口（验证个人信息接口）
     * @param activity
     * @param custUid
     * @param thirdToken
     * @param realName
     * @param identityNo
     * @param callBack
     */
    public static void findTranPwdValiInfo(Activity activity,String custUid, String thirdToken, String realName, String identityNo, OkHttpModelCallBack<FindTranPwdModel> callBack) {
        // Same shape as findTranPwdValiCode, checking name and identity number instead of a phone
        // code.
        Map<String, Object> params = buildCommonParams(activity);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        OkHttpWork.getInstance().post(activity, "api/v2/redEnvelope/findTranPwdValiInfo.shtml", params, callBack);
    }
    /**
     * 修改交易密码接口
     * @param custUid
     * @param thirdToken
     * @param valiToken
     * @param newTranPwd
     * @param callBack
     */
    public static void modifyTranPwd(Context context,String custUid, String thirdToken, String valiToken, String newTranPwd, OkHttpModelCallBack<BaseModel> callBack) {
        // valiToken is sent unchanged, while newTranPwd is encrypted and sent under the same
        // aesTranPwd key that setTranPwd uses.
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("valiToken", valiToken);
        params.put("aesTranPwd", DesUtil.encrypt(newTranPwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/modifyTranPwd.shtml", params, callBack);
    }

    /**
     * 京东支付验签接口
     * @param context
     * @param  isTransfer
     * @param custUid
     * @param thirdToken
     * @param orderId
     * @param bankCardNo
     * @param tradeId
     * @param callBack
     */
    public static void jdpaySign(Context context,boolean isTransfer,String custUid, String thirdToken,String orderId, String bankCardNo,String tradeId, OkHttpModelCallBack<MobileTokenModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        // paytype is fixed at "5" here, whatever payment type the later pay call uses.
        params.put("paytype", String.valueOf(5));
        params.put("bankCardNo", bankCardNo);
        // trade_id is added only when tradeId is non-null and non-empty, checked directly with
        // length rather than through StringUtil.
        if (null != tradeId && tradeId.length() > 0) {
            params.put("trade_id", tradeId);
        }
        //转账签名验证
        String url;
        // isTransfer picks both the key and the path: true sends orderId as transferOrderNo to
        // transfer/jdpaySign, false sends it as envelopeId to redEnvelope/jdpaySign.
        if (isTransfer) {
            params.put("transferOrderNo", orderId);
            url = "api/v2/transfer/jdpaySign.shtml";
        }
        else {
            params.put("envelopeId", orderId);
            url = "api/v2/redEnvelope/jdpaySign.shtml";
        }
        OkHttpWork.getInstance().post(context, url, params, callBack);
    }

    /**
     * 红包支付结果查询接口
     * @param activity
     * @param custUid
     * @param thirdToken
     * @param envelopeId
     * @param callBack
     */
    public static void queryRedPayStatus(Activity activity,String custUid, String thirdToken, String envelopeId, OkHttpModelCallBack<PayStatusModel> callBack) {
        // Status lookup keyed by envelopeId; queryTransferPayStatus is the transfer counterpart
        // and keys by orderNo.
        Map<String, Object> params = buildCommonParams(activity);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("envelopeId", envelopeId);
        OkHttpWork.getInstance().post(activity, "api/v2/redEnvelope/queryRedPayStatusById.shtml", params, callBack);
    }
    /**
     * 转账结果查询接口
     * @param activity
     * @param custUid
     * @param thirdToken
     * @param orderNo
     * @param callBack
     */
    public static void queryTransferPayStatus(Activity activity, String custUid, String thirdToken, String orderNo, OkHttpModelCallBack<PayStatusModel> callBack) {
        Map<String, Object> params = buildCommonParams(activity);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        // The key is orderNo, not the transferOrderNo used by the other transfer calls.
        params.put("orderNo", orderNo);
        OkHttpWork.getInstance().post(activity, "api/v2/transfer/queryPayStatusByOrderNo.shtml", params, callBack);
    }

    private static Map<String, Object> buildCommonParams(Context context) {
        // A fresh HashMap per call, so fields a method adds never leak into another request.
        Map<String, Object> params = new HashMap<>();

        String partnerId = "";
        // The partner id is read through JrmfClient.getAppContext() when set, else through the
        // given context's application context; with both null, as in saveUserInfo and saveUserPwd,
        // which pass null, partnerId stays "".
        if (JrmfClient.getAppContext() == null) {
            if (context != null) {
                partnerId = SPManager.getInstance().getString(context.getApplicationContext(), "partner_id", "");
            }
        } else {
            partnerId = SPManager.getInstance().getString(JrmfClient.getAppContext(), "partner_id", "");
        }
        params.put("partnerId", partnerId);
        params.put("deviceType", "android");
        params.put("sdkVersion", sdkVersion);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        // Device id, serial number and UUID from RequireInfoUtil go with every request built here.
        params.put("deviceId", RequireInfoUtil.getDeviceID());
        params.put("deviceSerialNum", RequireInfoUtil.getSerialNum());
        params.put("deviceUUID", RequireInfoUtil.getDeviceUUID());
        // valiAuth is sent as "1" only when dynamic validation is on; otherwise the key is left
        // out, not sent as "0".
        if (JrmfClient.isDynamicVail()) {
            params.put("valiAuth", "1");
        }
        return params;
    }

    //更新用户信息
    public static void updateUserInfo(Context context, String custUid, String thirdToken, String nickName, String avatar, OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildCommonParams(context);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        if (StringUtil.isNotEmpty(nickName)) {
            params.put("nickName", nickName);
        }

        if (StringUtil.isNotEmpty(avatar) && avatar.startsWith("http")) {
            params.put("avatar", Base64.encode(avatar.getBytes()));
        }
        // A null context selects the post overload without a context, and buildCommonParams then
        // finds the partner id only through JrmfClient.getAppContext().
        if (context == null) {
            OkHttpWork.getInstance().post("api/v2/redEnvelope/updateUserInfo.shtml", params, callBack);
        } else {
            OkHttpWork.getInstance().post(context, "api/v2/redEnvelope/updateUserInfo.shtml", params, callBack);
        }
    }

    //保存用户同步信息
    public static void saveUserInfo(String custUid, String thirdToken, String realName,
                                    String identityNo, String aesTranPwd, OkHttpModelCallBack<BaseModel> callBack) {
        // Passing null means the partner id can come only from JrmfClient.getAppContext(), and the
        // post uses the overload without a context.
        Map<String, Object> params = buildCommonParams(null);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("realName", realName);
        params.put("identityNo", identityNo);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranPwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post("api/v2/redEnvelope/saveUserInfo.shtml", params, callBack);
    }

    //保存用户同步密码
    public static void saveUserPwd(String custUid, String thirdToken, String aesTranPwd, OkHttpModelCallBack<BaseModel> callBack) {
        // Same null-context path as saveUserInfo; the password is encrypted with the shared
        // DesUtil key before sending.
        Map<String, Object> params = buildCommonParams(null);
        params.put("custUid", custUid);
        params.put("thirdToken", thirdToken);
        params.put("aesTranPwd", DesUtil.encrypt(aesTranPwd, "DES_KEY_PLACEHOLDER"));
        OkHttpWork.getInstance().post("api/v2/redEnvelope/saveUserPwd.shtml", params, callBack);
    }

    /**
     * 收集硬件设备信息
     */
    public static void init(final Context context) {
        // The lookups below, including IMEI and location, run on a ThreadUtil worker, so init
        // returns at once and context is captured as final for the Runnable.
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String mobileIMEI = RequireInfoUtil.getMobileIMEI(context);
                String mobileModel = RequireInfoUtil.getMobileModel();
                String mobileSystemVersion = RequireInfoUtil.getMobileSystemVersion();
                String appName = RequireInfoUtil.getApplicationName(context);
                String location = RequireInfoUtil.getLocation(context);
                String partnerId = RequireInfoUtil.getPartnerId();
                String userId = RequireInfoUtil.getUserId(context);
                String deviceuuid = RequireInfoUtil.getDeviceUUID();
                // A separate map rather than buildCommonParams: partnerId comes from
                // RequireInfoUtil.getPartnerId() and deviceType holds the phone model string, not
                // "android".
                Map<String, Object> params = new HashMap<>();
                params.put("deviceIMEI", mobileIMEI);
                params.put("deviceType", mobileModel);
                params.put("sysVersion", mobileSystemVersion);
                params.put("sdkVersion", sdkVersion);
                params.put("appName", appName);
                params.put("location", location);
                params.put("partnerId", partnerId);
                params.put("custUid", userId);
                params.put("deviceuuid", deviceuuid);
                params.put("sdkName", "红包SDK");
                // uploadContent takes a full URL and no callback, so the caller never learns
                // whether the upload succeeded.
                OkHttpWork.getInstance().uploadContent("https://collector.example/api/v1/mobileDate/collectData.shtml", params);
            }
        });
    }

}
