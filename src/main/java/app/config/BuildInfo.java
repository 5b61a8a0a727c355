package app.config;

/**
 * These are compile-time constants, so code that reads them inlines the values and must be
 * recompiled after any change.
 */
public final class BuildInfo {
  /**
   * The application ID.
   */
  public static final String applicationId = "ne.ssapp.personalcenter";
  /**
   * The build type.
   */
  public static final String buildType = "release";
  /**
   * The versionCode of the APK.
   */
  public static final int versionCode = 1;
  /**
   * Whether this is a debug build.
   */
  public static final boolean debug = false;
  /**
   * The version name of the build.
   */
  public static final String versionName = "1.0";
}
