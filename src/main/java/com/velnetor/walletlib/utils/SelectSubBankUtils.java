/*
 * Shows a bottom-sheet wheel picker for choosing a province and then a city, and remembers the
 * chosen positions between calls. One shared instance holds the activity, the province list, the
 * most recently loaded city list and the two selected indices. The usual order is:
 * showBottomPop(0) lists provinces, and confirming one records provinceIndex. loadCities then
 * fetches that province's cities over HTTP and, on success, opens showBottomPop(1). Confirming a
 * city records cityIndex and passes the province and city codes and names to an open
 * GetDepositActivity_Quick; destroy drops the instance so the next getInstance starts fresh.
 */
package com.velnetor.walletlib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.entity.QuickAreaInfo;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.CityInfo;
import com.velnetor.walletlib.http.model.CityListModel;
import com.velnetor.walletlib.http.model.ProvinceInfo;
import com.velnetor.walletlib.ui.GetDepositActivity_Quick;
import com.velnetor.walletlib.widget.WheelView;

import java.util.List;

public class SelectSubBankUtils {
    /**
     * 实例化对象
     */
    private static SelectSubBankUtils instance = null;

    private WheelView wheelView;

    Activity activity;
    List<ProvinceInfo> provinceList;
    List<CityInfo> cityList;

    /**
     * 设置dialog
     */
    Dialog dialog;

    /**
     * -1 means nothing chosen. provinceIndex starts at 0 when a province list is given, and
     * cityIndex drops back to -1 whenever a different province is confirmed.
     */
    int provinceIndex = -1;
    int cityIndex = -1;

    /**
     * 单例对象
     *
     * @return SelectSubBankUtils的对象
     */
    public static synchronized SelectSubBankUtils getInstance(Activity activity, List<ProvinceInfo> provinceList) {
        // Only the first call's activity and list are kept. Later arguments are ignored until
        // destroy clears the instance.
        if (instance == null) {
            instance = new SelectSubBankUtils(activity,provinceList);
        }
        return instance;
    }

    /**
     * 初始化
     */
    private SelectSubBankUtils(Activity activity,List<ProvinceInfo> provinceList) {
        this.activity = activity;
        this.provinceList = provinceList;
        if (provinceList != null) {
            provinceIndex = 0;
        }
    }

    /**
     * selectType 0 lists provinces and 1 lists cities. An earlier dialog is dismissed first, so
     * only one sheet is open at a time.
     */
    public void showBottomPop(final int selectType,final SelectSubBankUtils.OnSelectSubBank listener) {
        if (this.dialog != null){
            this.dialog.dismiss();
            this.dialog = null;
        }
        // 创建Dialog
        this.dialog = new Dialog(activity, R.style.Jrmf_w_ActionSheetDialogStyle);
        // 动态生成布局
        LayoutInflater inflater = LayoutInflater.from(activity);
        View sheetView = inflater.inflate(R.layout.jrmf_w_dialog_select_sub_bank, null);
        // 创建view
        wheelView = (WheelView) sheetView.findViewById(R.id.wheelView);
        wheelView.setLineColor(activity.getResources().getColor(R.color.jrmf_b_title_bar_color));

        View tvQuit = sheetView.findViewById(R.id.tv_quit);
        View tvConfirm = sheetView.findViewById(R.id.tv_confirm);

        // 填充滚轮数据
        populateWheel(selectType);

        // The sheet is anchored to the bottom, 300 dp tall and as wide as the screen.
        WindowManager.LayoutParams layoutParams = this.dialog.getWindow().getAttributes();
        this.dialog.setContentView(sheetView);
        Window window = this.dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        layoutParams.height = ScreenUtil.dp2px(activity,300);
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(window.getAttributes());

        // The sheet appears only if the wheel received items; for cities with an empty list,
        // populateWheel has already shown a toast instead.
        if (wheelView.getDataSize() > 0){
            this.dialog.show();
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the centred text, or an empty string if there is none. For
                // cities, the indices that confirmSelection just stored pick the province and city
                // entries that are sent to the deposit screen.
                listener.onClick(confirmSelection(selectType));
                if (selectType == 1) {
                    GetDepositActivity_Quick quickActivity = CusActivityManager.getInstance().findActivity(GetDepositActivity_Quick.class);
                    if (quickActivity != null) {
                        ProvinceInfo provinceBean = provinceList.get(provinceIndex);
                        CityInfo cityBean = cityList.get(cityIndex);

                        QuickAreaInfo areaInfo = new QuickAreaInfo();
                        areaInfo.provinceCode = provinceBean.areacode;
                        areaInfo.provinceName = provinceBean.areaname;
                        areaInfo.cityCode = cityBean.areacode;
                        areaInfo.cityName = cityBean.areaname;
                        quickActivity.setAreaInfo(areaInfo);
                    }
                }
            }
        });

        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * The province wheel always wraps around; the city wheel wraps only when there are more than
     * five entries. Each wheel opens on the last confirmed position, or on the first item if none
     * was confirmed.
     */
    private void populateWheel(int selectType) {
        if (selectType == 0){
            for (int i = 0; i < provinceList.size(); i++) {
                wheelView.addData(provinceList.get(i).areaname);
            }
            wheelView.setCircle(true);
            wheelView.setCenterItem(provinceIndex >= 0 ? provinceIndex : 0);
        }else if (selectType == 1){
            if (cityList != null && cityList.size() > 0){
                updateCircleMode(cityList);
                for (int i = 0; i < cityList.size(); i++) {
                    wheelView.addData(cityList.get(i).areaname);
                }
                wheelView.setCenterItem(cityIndex >= 0 ? cityIndex : 0);
            }else{
                ToastUtil.showToast(activity,activity.getString(R.string.jrmf_w_no_city));
            }
        }
    }


    /**
     * This needs a non-null province list so that provinceIndex is at least 0. The activity given
     * to getInstance must be a GetDepositActivity_Quick, or the cast for the loading dialog
     * throws.
     */
    public void loadCities(String platformUserNo, String platformUserToken, final OnSelectSubBank subBank){
        String areaCode = provinceList.get(provinceIndex).areacode;
        DialogDisplay.getInstance().dialogLoading(activity, "加载中...", (GetDepositActivity_Quick) activity);
        HttpManager.getCityList(activity,platformUserNo, platformUserToken, areaCode, new OkHttpModelCallBack<CityListModel>() {
            @Override
            public void onSuccess(CityListModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                if (result == null){
                    ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_net_error_l));
                    return;
                }

                if (result.isSuccess()) {
                    // The new list replaces the old one, but cityIndex is kept unless a different
                    // province was confirmed. Reopening the same province therefore centres on the
                    // city picked before.
                    cityList = result.cityList;
                    SelectSubBankUtils.this.showBottomPop(1,subBank);
                }else{
                    ToastUtil.showToast(activity, result.respmsg);
                }
            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_net_error_l));
            }
        });
    }


    /**
     * 记录当前选中项的位置并关闭弹窗
     *
     * @param selectType 0 省份，1 城市
     * @return 选中的内容，没有选中时为空字符串
     */
    final String confirmSelection(int selectType) {
        // Example: provinceIndex is 2 and the wheel is centred on 4, so cityIndex becomes -1 and
        // provinceIndex becomes 4. If nothing is centred, the dialog stays open and the indices
        // stay unchanged.
        String item = (String) wheelView.getCenterItem();
        if (item == null) {
            item = "";
        } else {
            if (selectType == 0){
                if (provinceIndex != wheelView.getCenterIndex()) {
                    cityIndex = -1;
                }
                provinceIndex = wheelView.getCenterIndex();
            }else if (selectType == 1){
                cityIndex = wheelView.getCenterIndex();
            }
            dialog.dismiss();
        }
        return item;
    }

    /**
     * Five cities give a non-wrapping wheel and six give a wrapping one. A null or empty list
     * leaves the mode as it was.
     */
    private void updateCircleMode(List list) {
        if (list != null && list.size() > 0) {
            if (list.size() > 5) {
                wheelView.setCircle(true);
            } else {
                wheelView.setCircle(false);
            }
        }
    }

    /**
     * Does nothing when there is no instance, so it can be called more than once.
     */
    public static void destroy(){
        if (instance != null){
            instance.reset();
        }
    }

    /**
     * Clears the singleton, so the next getInstance call builds a fresh object.
     */
    private void reset(){
        this.dialog = null;
        instance = null;
    }

    public interface OnSelectSubBank{
        void onClick(String selectedValue);
    }
}
