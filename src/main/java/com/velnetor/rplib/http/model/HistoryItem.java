package com.velnetor.rplib.http.model;

import java.io.Serializable;

/** 红包记录的一条 */
public class HistoryItem implements Serializable {
    public String envelopeId;
    /**
     * RpListFragment labels types 1 and 0 by name; other values use single_rp.
     */
    public int envelopeType;
    public String userName;
    public String money;
    public String time;
    public String status;
}
