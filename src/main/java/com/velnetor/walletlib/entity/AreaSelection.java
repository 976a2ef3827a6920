package com.velnetor.walletlib.entity;

/**
 * The province and city (and branch) of the bank a quick withdrawal goes to.
 */
public class AreaSelection {
    /**
     * Plain holder: every field stays null until set.
     */
    public String provinceName;
    public String provinceCode;
    public String cityName;
    public String cityCode;
    public String branchName;
}
