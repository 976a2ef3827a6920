/*
 * Answer listing cities as CityInfo code and name pairs, plus status.
 */
package com.velnetor.walletlib.http.model;

import java.util.List;

public class CityListModel extends BaseModel {
    public List<CityInfo> cityList;
}
