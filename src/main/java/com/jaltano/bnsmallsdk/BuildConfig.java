package com.jaltano.bnsmallsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jaltano.bnsmallsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1030;
  public static final String VERSION_NAME = "1.0.3.0";
  public static final boolean BN_IS_ALL_SDK = true;
  public static final boolean BN_SWITCH_CSJ_SDK = true;
  public static final boolean BN_IS_XIAO_MI_SDK = false;
  public static final boolean BN_SWITCH_GDT_SDK = true;
  public static final boolean BN_IS_TOU_TIAO_SDK = true;
}
