/*
 * Paired callbacks for a view attaching and detaching.
 */
package app.chat.message.item;

public interface ViewLifecycleCallback {

    void onAttach();

    void onDetach();
}
