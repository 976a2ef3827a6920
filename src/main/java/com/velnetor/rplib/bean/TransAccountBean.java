/*
 * Holds four text fields describing a transfer: order, amount, description and status, each read
 * and written through its own getter and setter. Every field is null until set, and nothing here
 * parses or checks the values, so amounts stay as text.
 */
package com.velnetor.rplib.bean;

public class TransAccountBean {
    private String transferOrder;
    private String transferAmount;
    private String transferDesc;
    private String transferStatus;

    public String getTransferOrder() {
        return transferOrder;
    }

    public void setTransferOrder(String transferOrder) {
        this.transferOrder = transferOrder;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(String transferAmount) {
        this.transferAmount = transferAmount;
    }

    public String getTransferDesc() {
        return transferDesc;
    }

    public void setTransferDesc(String transferDesc) {
        this.transferDesc = transferDesc;
    }

    public String getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(String transferStatus) {
        this.transferStatus = transferStatus;
    }
}
