/*
 * Sent history page. RpListFragment shows sendNum, totalMoney and the list rows.
 */
package com.velnetor.rplib.http.model;

import java.util.List;

public class SendHistoryModel extends BaseModel {
    public int sendNum;
    public String totalMoney;
    public List<HistoryItem> list;
}
