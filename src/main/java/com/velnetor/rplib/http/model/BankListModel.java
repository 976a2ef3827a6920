/*
 * Reply listing the supported banks, each a name plus a logo address. BankCardListActivity shows
 * bankList one row per bank.
 */
package com.velnetor.rplib.http.model;

import java.io.Serializable;
import java.util.List;

public class BankListModel extends BaseModel {
    public List<Bank> bankList;

    public static class Bank implements Serializable {
        public String bankName;
        public String logo_url;
    }
}
