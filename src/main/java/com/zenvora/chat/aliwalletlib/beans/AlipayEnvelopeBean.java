/*
 * Mutable carrier of one packet's id, message, name, amount, count and type. It is filled through
 * setters and read back through getters, and has no logic of its own.
 */
package com.zenvora.chat.aliwalletlib.beans;

/**
 * What a send screen hands back to the chat: the packet to put in a message.
 */
public class AlipayEnvelopeBean {
    private String envelopesID;
    private String envelopeMessage;
    private String envelopeName;
    /**
     * Amount and count are kept as text and never parsed, so readers get whatever format the send
     * screen wrote.
     */
    private String envelopeAmount;
    private String envelopeNumber;
    /**
     * An int code with no range set on it here; it stays 0 until setEnvelopeType is called.
     */
    private int envelopeType;

    public String getEnvelopesID() {
        return envelopesID;
    }

    public void setEnvelopesID(String envelopesID) {
        this.envelopesID = envelopesID;
    }

    public String getEnvelopeMessage() {
        return envelopeMessage;
    }

    public void setEnvelopeMessage(String envelopeMessage) {
        this.envelopeMessage = envelopeMessage;
    }

    public String getEnvelopeName() {
        return envelopeName;
    }

    public void setEnvelopeName(String envelopeName) {
        this.envelopeName = envelopeName;
    }

    public String getEnvelopeAmount() {
        return envelopeAmount;
    }

    public void setEnvelopeAmount(String envelopeAmount) {
        this.envelopeAmount = envelopeAmount;
    }

    public String getEnvelopeNumber() {
        return envelopeNumber;
    }

    public void setEnvelopeNumber(String envelopeNumber) {
        this.envelopeNumber = envelopeNumber;
    }

    public int getEnvelopeType() {
        return envelopeType;
    }

    public void setEnvelopeType(int envelopeType) {
        this.envelopeType = envelopeType;
    }
}
