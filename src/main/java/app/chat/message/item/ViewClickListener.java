/*
 * Single callback reporting which view was clicked.
 */
package app.chat.message.item;

import android.view.View;

public interface ViewClickListener {

    void onViewClick(View view);
}
