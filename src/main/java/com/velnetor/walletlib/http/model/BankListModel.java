/*
 * Answer listing the supported banks, plus BaseModel's status and message.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

public class BankListModel extends BaseModel {
    public List<BankInfo> bankList;
}
