/*
 * Holds the outcome of grabbing a red envelope, set once in the constructor and with no setters.
 * OpenRpActivity builds one from the server's RpInfoModel and hands it to the grab callback,
 * passing isHadGrabRp as true only when envelopeStatus equals 1.
 */
package com.velnetor.rplib.bean;

public class GrabRpBean {
    private int hasLeft;
    private int total;
    private String totalMoney;
    private String grabMoney;
    private int envelopeStatus;
    private boolean isHadGrabRp;

    public GrabRpBean(int hasLeft, int total, String totalMoney, String grabMoney, int envelopeStatus, boolean isHadGrabRp) {
        this.hasLeft = hasLeft;
        this.total = total;
        this.totalMoney = totalMoney;
        this.grabMoney = grabMoney;
        this.envelopeStatus = envelopeStatus;
        this.isHadGrabRp = isHadGrabRp;
    }

    public int getHasLeft() {
        return hasLeft;
    }

    public int getTotal() {
        return total;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public String getGrabMoney() {
        return grabMoney;
    }

    public int getEnvelopeStatus() {
        return envelopeStatus;
    }

    public boolean isHadGrabRp() {
        return isHadGrabRp;
    }
}
