/*
 * Build constants for the chat library: application id, release build type, debugging off, version
 * one.
 */
package app.chat.config;

public final class ChatConfig {
  public static final String APPLICATION_ID = "ne.sh.chatlibrary";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
