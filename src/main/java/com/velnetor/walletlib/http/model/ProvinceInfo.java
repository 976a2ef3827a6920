/*
 * One province as a code and name pair; AccountInfo carries a list of them.
 */
package com.velnetor.walletlib.http.model;

public class ProvinceInfo {
    public String areacode;
    public String areaname;
}
