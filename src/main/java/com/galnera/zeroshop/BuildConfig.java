package com.galnera.zeroshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.galnera.zeroshop.llq_16";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_7color";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "3.5";
  public static final boolean LOG_DEBUG = false;
}
