package net.daum.android.mail;

/**
 * The build's configuration (what the Android build generates for the app package): this is the
 * release build.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
