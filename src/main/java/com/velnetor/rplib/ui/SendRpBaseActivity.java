/*
 * Base activity for red-packet send screens that recovers a payment result on resume. When
 * mOnRestore is set and a per-user envelope id is stored, it shows a loading dialog and queries
 * the server for that envelope's pay status. A paid status returns the envelope details, read from
 * SPManager, to the caller and finishes; an unpaid status clears the stored id.
 */
package com.velnetor.rplib.ui;

import android.content.Intent;
import android.widget.EditText;

import com.velnetor.rplib.R;
import com.velnetor.rplib.http.HttpManager;
import com.velnetor.rplib.http.model.PayStatusModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;

public abstract class SendRpBaseActivity extends BaseActivity {
    protected EditText firstEditText;
    protected EditText secondEditText;

    @Override
    protected void onResume() {
        super.onResume();
        // 用户返回支付结果
        if (mOnRestore) {
            // An empty default means no pending envelope, so the check below skips the query.
            final String envelopeId = SPManager.getInstance().getString(context, userid + "jrmfQueryRpId", "");
            if(StringUtil.isNotEmpty(envelopeId)){
                DialogDisplay.getInstance().dialogLoading(context, getString(R.string.loading), this);
                HttpManager.queryRedPayStatus(context, userid, thirdToken, envelopeId, new OkHttpModelCallBack<PayStatusModel>() {

                    @Override
                    public void onSuccess(PayStatusModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        // If the response itself is not a success, the stored id is kept, so the
                        // next restored resume queries again.
                        if (model.isSuccess()) {
                            if (model.payStatus == 1) {
                                // Defaults to -1 when no type was stored for this user.
                                int rpType = SPManager.getInstance().getInt(context, userid + "jrmfQueryRpType", -1);
                                returnEnvelopeResult(envelopeId, rpType);
                            }
                            //未支付成功，直接清除本地的发送红包id
                            else {
                                // Clearing the id stops later resumes from re-querying an unpaid
                                // envelope.
                                SPManager.getInstance().putString(context, userid + "jrmfQueryRpId", "");
                            }
                        }
                    }

                    @Override
                    public void onFail(String message) {
                        // Failure only closes the dialog; the stored id stays for a retry on the
                        // next restored resume.
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                    }
                });
            }

        }
    }


    /**
     * 返回红包结果
     *
     * @param envelopesID 红包的ID
     * @param envelopeType 红包类型
     */
    public void returnEnvelopeResult(String envelopesID, int envelopeType) {
        Intent intent = new Intent();
        intent.putExtra("envelopesID", envelopesID);
        intent.putExtra("envelopeMessage", SPManager.getInstance().getString(context, "envelopeMessage", ""));
        intent.putExtra("envelopeName", SPManager.getInstance().getString(this, "partner_name", ""));
        intent.putExtra("envelopeType", envelopeType);
        intent.putExtra("envelopeAmount", SPManager.getInstance().getString(context, "envelopeAmount", ""));
        intent.putExtra("envelopeNumber", SPManager.getInstance().getString(context, "envelopeNumber", ""));
        // The id is cleared before finishing so the same envelope is not reported twice.
        SPManager.getInstance().putString(context, userid + "jrmfQueryRpId", "");
        LogUtil.e("查询发红包回调envelopesID：" + envelopesID);
        // The caller receives these extras with RESULT_OK once this activity finishes.
        setResult(RESULT_OK, intent);
        finish();
    }
}
