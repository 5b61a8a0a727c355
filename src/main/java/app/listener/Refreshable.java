/*
 * Single callback for components that can be asked to reload.
 */
package app.listener;

public interface Refreshable {
    void onRefresh();
}
