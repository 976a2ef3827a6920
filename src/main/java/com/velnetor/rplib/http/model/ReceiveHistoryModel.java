/*
 * Received history page. RpListFragment shows receiveNum, totalMoney and list, but not bestNum.
 */
package com.velnetor.rplib.http.model;

import java.util.List;

public class ReceiveHistoryModel extends BaseModel {
    public int receiveNum;
    public int bestNum;
    public String totalMoney;
    public List<HistoryItem> list;
}
