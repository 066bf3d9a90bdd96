package com.aldatix.smartvm.license;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aldatix.smartvm.license.eng";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "engProduction";
  public static final int VERSION_CODE = 52;
  public static final String VERSION_NAME = "1.7.2_eng";
}
