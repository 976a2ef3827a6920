package com.velnetor.walletlib.http.model;

/**
 * One trade record of the trade history.
 */
public class TradeItemDetail {
    /**
     * tradeType, tradeTime, tradeMoney and tradeState are set on each history row as given.
     */
    public String tradeNo;
    public String tradeType;
    public String tradeMoney;
    public String tradeState;
    public String tradeTime;
    public String remark;
}
