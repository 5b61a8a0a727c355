package app.chat.recent;

public interface RecentPositionListener {
    /**
     * Notified with the list position of a selected recent contact.
     */
    void onPositionSelected(int position);
    
}
