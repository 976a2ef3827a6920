/*
 * Response model for one page of trade details plus the total page count.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

public class TradeDetailList extends BaseModel {
    /**
     * 分页总数
     */
    public int pageCount;
    /**
     * 交易明细
     */
    public List<TradeItemDetail> details;
}
