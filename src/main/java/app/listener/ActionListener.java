/*
 * Callback pair that reports whether an action succeeded or failed, with no result data.
 */
package app.listener;

public interface ActionListener {
    public void onSuccess();

    public void onFailure();
}
