/*
 * One city as a code and name pair, shaped like ProvinceInfo.
 */
package com.velnetor.walletlib.http.model;

public class CityInfo {
    public String areacode;
    public String areaname;
}
