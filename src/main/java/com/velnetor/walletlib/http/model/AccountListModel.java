/*
 * Answer listing the user's bank cards, plus the isNewUser flag and status.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

public class AccountListModel extends BaseModel {
    public int isNewUser;
    public List<BankCardInfo> accountList;
}
