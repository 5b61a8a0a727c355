/*
 * Holds one shared request code constant, 44.
 */
package share.base;

public class RequestCodes {
    public static final int REQUEST_CODE = 44;
}
