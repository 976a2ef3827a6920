package com.velnetor.rplib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.velnetor.rplib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20180703;
  public static final String VERSION_NAME = "2.2.6";
  // Field from build type: debug
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
