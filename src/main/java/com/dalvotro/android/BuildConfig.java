package com.dalvotro.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "es.halloidiomasteacher.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hallo";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "1.25.0";
}
