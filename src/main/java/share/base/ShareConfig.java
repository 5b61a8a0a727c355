/*
 * Fixed build settings for this module: debugging is off, the build type is release, and the
 * version is code 1 with the name "1.0".
 */
package share.base;

public final class ShareConfig {
	  public static final boolean IS_DEBUG = false;
	  public static final String APP_KEY = "netease.ssapp.share";
	  public static final String BUILD_TYPE = "release";
	  public static final int VERSION_CODE = 1;
	  public static final String VERSION_NAME = "1.0";
}
