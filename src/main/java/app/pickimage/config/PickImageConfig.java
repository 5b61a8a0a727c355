package app.pickimage.config;

/**
 * Build constants for the image-picker library: application id, release build type, debugging off,
 * version one.
 */
public final class PickImageConfig {
  public static final String APPLICATION_ID = "ne.sh.pickimagelibrary";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
