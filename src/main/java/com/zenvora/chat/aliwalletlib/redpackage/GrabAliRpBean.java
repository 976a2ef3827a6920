/*
 * Carries the outcome of opening a red packet to a GrabAliRpCallBack: counts, amounts as strings,
 * a status code and a grabbed flag. It is a plain mutable holder; the full constructor sets every
 * field, and the setters change them one at a time.
 */
package com.zenvora.chat.aliwalletlib.redpackage;

public class GrabAliRpBean {

    private int hasLeft;             // 未领取为YES 已领取为NO
    private int total;               // total Int 拆红包的总数
    private String totalMoney;       // total string 拆红包总金额
    private String grabMoney;        // total string 拆到红包金额
    /**
     * Holds an NS_ENUM code; the calls in AliRedPackageClient pass values from 0 to 3.
     */
    private int envelopeStatus;      // 红包的状态
    private boolean hadGrabRp;

    public GrabAliRpBean() {

    }

    /**
     * AliRedPackageClient always passes hasLeft 0, total 1, the packet amount for both money
     * fields and hadGrabRp false, and varies only the status.
     */
    public GrabAliRpBean(int hasLeft, int total, String totalMoney, String grabMoney, int envelopeStatus, boolean hadGrabRp) {
        this.hasLeft = hasLeft;
        this.total = total;
        this.totalMoney = totalMoney;
        this.grabMoney = grabMoney;
        this.envelopeStatus = envelopeStatus;
        this.hadGrabRp = hadGrabRp;
    }

    public int getHasLeft() {
        return hasLeft;
    }

    public void setHasLeft(int hasLeft) {
        this.hasLeft = hasLeft;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getGrabMoney() {
        return grabMoney;
    }

    public void setGrabMoney(String grabMoney) {
        this.grabMoney = grabMoney;
    }

    public int getEnvelopeStatus() {
        return envelopeStatus;
    }

    public void setEnvelopeStatus(int envelopeStatus) {
        this.envelopeStatus = envelopeStatus;
    }

    public boolean isHadGrabRp() {
        return hadGrabRp;
    }

    public void setHadGrabRp(boolean hadGrabRp) {
        this.hadGrabRp = hadGrabRp;
    }
}
