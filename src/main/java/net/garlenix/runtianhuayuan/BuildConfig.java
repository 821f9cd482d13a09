package net.garlenix.runtianhuayuan;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.garlenix.runtianhuayuan";
  public static final String BUILD_TYPE = "release";
  public static final String UTSVersion = "35434137323635";
  public static final String OAK = "YOUR_APP_KEY";
  public static final int VERSION_CODE = 100;
  public static final String VERSION_NAME = "1.0";
}
