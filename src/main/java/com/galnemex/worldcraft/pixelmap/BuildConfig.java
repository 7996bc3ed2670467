package com.galnemex.worldcraft.pixelmap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galnemex.worldcraft.pixelmap";
  public static final String BUILD_TYPE = "release";
  public static final boolean LOG_DEBUG = true;
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.0";
}
