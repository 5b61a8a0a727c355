/*
 * Declares a single no-argument method, onShareDone, for callers that want to be notified.
 */
package share.callback;

public interface ShareCallback {
    void onShareDone();
}
