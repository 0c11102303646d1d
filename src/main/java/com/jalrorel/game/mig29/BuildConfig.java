package com.jalrorel.game.mig29;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalrorel.game.free.mig29";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.00.15";
  public static final int VERSION_CODE = 10015;
}
