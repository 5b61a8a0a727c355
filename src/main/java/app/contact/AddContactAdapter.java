/*
 * Backs a contact list in which each row shows a contact's name and, at most, one action chosen
 * from whether the contact has a uid and whether that uid is in the friend or recent caches.
 * createView reuses rows through a ViewHolder stored as the view's tag, then bindRow sets the
 * name, the visibilities and the click listeners. Clicks are handled by the Handler given at
 * construction: code 3 carries the phone number for an invite, and code 4 carries the uid for a
 * friend request.
 */
package app.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.hearthstoneapp.R;
import app.friend.cache.FriendCacheLists;

import java.util.ArrayList;
import java.util.HashMap;

import ne.sh.utils.commom.base.NeBaseAdapter;

public class AddContactAdapter extends NeBaseAdapter<HashMap<String, Object>> {
    /**
     * Receives the invite (what 3) and apply (what 4) messages posted from row clicks.
     */
    Handler handler;

    public AddContactAdapter(ArrayList<HashMap<String, Object>> list,
                             Context context,Handler handler) {
        super(list, context);
        this.handler=handler;
    }

    @Override
    public View createView(final int i, View convertView, ViewGroup parent,
                           LayoutInflater layoutInflater) {
        ViewHolder holder;

        // A new row is inflated and its four TextViews are looked up once; a recycled row reuses
        // the holder kept in its tag instead of calling findViewById again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(
                    R.layout.pc_add_contact_item, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.applyText = (TextView) convertView
                    .findViewById(R.id.tv_apply);
            holder.appliedText = (TextView) convertView
                    .findViewById(R.id.tv_applyed);
            holder.inviteText = (TextView) convertView
                    .findViewById(R.id.tv_invite);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for both new and recycled rows, so each branch below sets all three action
        // visibilities; otherwise a recycled row would keep the previous contact's state.
        bindRow(holder, i);
        return convertView;
    }

    /**
     * Reads "name" and "uid" from the row's map and casts them to String, so a non-String value
     * under either key throws ClassCastException.
     */
    private void bindRow(ViewHolder holder, final int position) {
        String name = (String) data.get(position).get("name");
        String uid = (String) data.get(position).get("uid");
        holder.nameText.setText(name);
        // A missing uid, or the literal text "null", means the contact has no account, so only the
        // invite action shows. Example: uid "null" makes inviteText visible and hides the other
        // two.
        if (uid == null||uid.equals("null")) {
            holder.inviteText.setVisibility(View.VISIBLE);
            holder.applyText.setVisibility(View.GONE);
            holder.appliedText.setVisibility(View.GONE);
            holder.inviteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's data is read by position when the click happens, so it reflects
                    // the list contents at that moment; the message is taken from the handler's
                    // pool.
                    Message message = handler.obtainMessage();
                    message.obj = data.get(position).get("phoneNumber");;
                    message.what =3;
                    handler.sendMessage(message);;
                }
            });
        } else {
            // The uid is already a friend, so all three actions are hidden and only the name
            // remains.
            if (FriendCacheLists.uids.contains(uid)) {
                holder.inviteText.setVisibility(View.GONE);
                holder.applyText.setVisibility(View.GONE);
                holder.appliedText.setVisibility(View.GONE);
            } else {
                // A uid in recentIds shows the "applied" label, which gets no click listener, so
                // no second request is posted from this row.
                if (FriendCacheLists.recentIds.contains(uid)) {
                    holder.inviteText.setVisibility(View.GONE);
                    holder.applyText.setVisibility(View.GONE);
                    holder.appliedText.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise the apply action shows, and clicking it posts code 4 with the uid.
                    holder.inviteText.setVisibility(View.GONE);
                    holder.applyText.setVisibility(View.VISIBLE);
                    holder.appliedText.setVisibility(View.GONE);
                    holder.applyText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Message message = handler.obtainMessage();
                            message.what =4;
                            message.obj = data.get(position).get("uid");
                            handler.sendMessage(message);
                        }
                    });
                }
            }
        }


    }

    /**
     * Holds the row's views so that rebinding skips view lookups; it is stored as the row view's
     * tag.
     */
    class ViewHolder {
        TextView nameText, applyText, appliedText, inviteText;
    }

}
