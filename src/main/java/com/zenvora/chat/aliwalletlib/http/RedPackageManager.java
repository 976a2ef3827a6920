/*
 * Wraps five app-server calls for red packets behind one generic post helper. Each public method
 * builds a JSONObject and hands it to post with a reply class, then adapts the parsed reply to its
 * own callback interface. post signs the JSON text with SignUtils, sends it through UtilHttp and
 * parses the answer with Gson. The detail and order-creation calls pass the whole reply on, while
 * validate, receive and record unwrap data only when errno is "0".
 */
package com.zenvora.chat.aliwalletlib.http;


import com.google.gson.Gson;
import com.velnetor.tools.utils.LogUtil;
import com.zenvora.chat.aliwalletlib.beans.AliRpRecordListData;
import com.zenvora.chat.aliwalletlib.beans.BaseResult;
import com.zenvora.chat.aliwalletlib.beans.CreateAliOrderInfo;
import com.zenvora.chat.aliwalletlib.beans.GrabAliRpResult;
import com.zenvora.chat.aliwalletlib.beans.RedPackageData;
import com.zenvora.chat.aliwalletlib.http.callback.OnBaseStrResultCallback;
import com.zenvora.chat.aliwalletlib.utils.UtilHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The Alipay red packet calls of the app server: orders, packets, grabs and records. Each call runs
 * on the io thread and answers on the main thread; a failed or empty reply answers null.
 */
public class RedPackageManager {

    /**
     * Each path given to post is appended to this base, for example "packet/detail".
     */
    private static final String BASE_URL = "https://api.redpacket-service.example/g2/alipay/";

    /**
     * Posts param to path with its sign and reads the reply as cls; the callback gets null on any
     * failure.
     */
    private static <T> void post(final String path, final JSONObject param, final Class<T> cls, final Consumer<T> callback) {
        // just(0) only starts the chain: its value is ignored, and it lets map run the blocking
        // request on the io scheduler.
        Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Function<Integer, T>() {
                    @Override
                    public T apply(Integer integer) throws Exception {
                        Map<String, String> headers = new HashMap<>();
                        // The header signs the same JSON text that is sent as the body, so both
                        // come from param.toString() of an object that is not changed in between.
                        headers.put("sign", SignUtils.getSign(param));
                        String result = UtilHttp.RequestHttpPost(BASE_URL + path, param.toString(), headers);
                        LogUtil.i(result);
                        // Gson returns null for an empty body. RxJava 2 rejects a null from map,
                        // so that case goes to the error consumer and answers null, and so does
                        // malformed JSON.
                        return new Gson().fromJson(result, cls);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable.getMessage());
                        // Network, signing, parsing and null-result failures all end here as a
                        // null reply.
                        callback.accept(null);
                    }
                });
    }

    public static void getRedPackageDetail(String id, final OnGetAlipayRpInfoCallback callback) {
        // If building the JSON throws, the catch answers null at once on the calling thread, not
        // through the main-thread path that post uses.
        try {
            JSONObject param = new JSONObject().put("out_order_no", id);
            post("packet/detail", param, RedPackageData.class, new Consumer<RedPackageData>() {
                @Override
                public void accept(RedPackageData data) {
                    // The reply is passed on as parsed, even with a non-zero errno, so the
                    // callback must check errno itself.
                    callback.onCallback(data);
                }
            });
        } catch (Exception e) {
            callback.onCallback(null);
        }
    }

    public static void createAlipayOrderNew(String accid, String amount, String orderTitle, String message,
                                            String targetId, int sessionTypeEnum, final OnCreateOrderResultNewCallback callback) {
        try {
            JSONObject param = new JSONObject().put("accid", accid).put("amount", amount).put("order_title", orderTitle)
                    .put("packet_name", message).put("target_id", targetId).put("session_type", sessionTypeEnum);
            post("order/create", param, CreateAliOrderInfo.class, new Consumer<CreateAliOrderInfo>() {
                @Override
                public void accept(CreateAliOrderInfo info) {
                    // As with the detail call, errno is not checked here.
                    callback.onCallback(info);
                }
            });
        } catch (Exception e) {
            callback.onCallback(null);
        }
    }

    /**
     * Answers the envelope id of a paid order, or "" when the order is not paid or not found.
     */
    public static void validateAlipayOrder(String accid, String amount, String outOrderNo, final OnBaseStrResultCallback callback) {
        try {
            JSONObject param = new JSONObject().put("accid", accid).put("amount", amount).put("out_order_no", outOrderNo);
            post("order/validate", param, ValidateResult.class, new Consumer<ValidateResult>() {
                @Override
                public void accept(ValidateResult result) {
                    // A failed call and a reply with a non-zero errno both answer ""; a reply with
                    // errno "0" but no data field answers null.
                    callback.onCallback(result != null && "0".equals(result.getErrno()) ? result.data : "");
                }
            });
        } catch (Exception e) {
            // Answers "" here too, the same value as the failure case above.
            callback.onCallback("");
        }
    }

    /**
     * Answers what was grabbed, or null when the packet is gone or the call failed.
     */
    public static void receiveRedPackage(String outOrderNo, String accid, final OnGrabAlipayRpInfoCallback callback) {
        try {
            JSONObject param = new JSONObject().put("out_order_no", outOrderNo).put("accid", accid);
            post("packet/receive", param, GrabAliRpResult.class, new Consumer<GrabAliRpResult>() {
                @Override
                public void accept(GrabAliRpResult result) {
                    // Any errno other than "0" answers null, the same value a network failure
                    // gives.
                    callback.onCallback(result != null && "0".equals(result.getErrno()) ? result.getData() : null);
                }
            });
        } catch (Exception e) {
            callback.onCallback(null);
        }
    }

    /**
     * type "send": packets sent; "receive": packets received.
     */
    public static void getRedPackageRecord(String accid, String type, final OnGetAliRpRecordListCallback callback) {
        try {
            JSONObject param = new JSONObject().put("accid", accid).put("type", type);
            post("packet/record", param, AliRpRecordListData.class, new Consumer<AliRpRecordListData>() {
                @Override
                public void accept(AliRpRecordListData data) {
                    // The list can still be null when errno is "0" but data is missing.
                    callback.onCallback(data != null && "0".equals(data.getErrno()) ? data.getData() : null);
                }
            });
        } catch (Exception e) {
            callback.onCallback(null);
        }
    }

    /**
     * Private reply type whose data is a plain string. Gson fills the private field by reflection,
     * and the outer class reads it directly.
     */
    private static class ValidateResult extends BaseResult {
        private String data;
    }

    public interface OnGetAlipayRpInfoCallback {
        void onCallback(RedPackageData envelopeData);
    }

    public interface OnCreateOrderResultNewCallback {
        void onCallback(CreateAliOrderInfo dataBean);
    }

    public interface OnGrabAlipayRpInfoCallback {
        void onCallback(GrabAliRpResult.GrabAliRpInfo grabAliRpInfo);
    }

    public interface OnGetAliRpRecordListCallback {
        void onCallback(List<AliRpRecordListData.DataBean> dataBeans);
    }
}
