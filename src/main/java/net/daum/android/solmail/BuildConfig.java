package net.daum.android.solmail;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.daum.android.mail";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DaumMail";
  public static final int VERSION_CODE = 1044;
  public static final String VERSION_NAME = "3.2.0";
}
