package app.contacts.io;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactReader 
{
    Cursor cursor,phoneCursor;
    Context context;
    String displayName, contactId, phone, lastKey;
    int idColumn, nameColumn, hasPhone;
    ArrayList<HashMap<String, Object>> contacts = new ArrayList<HashMap<String,Object>>();
    ArrayList<String> givenNames = new ArrayList<String>();

    public ContactReader(Context _context) 
    {
        context = _context;
    }

    /**
     * Returns one map per phone number, so a contact with two numbers yields two entries with the
     * same name. The returned list is this reader's own field and is cleared on every call.
     */
    public ArrayList<HashMap<String, Object>> readContacts() 
    {
        contacts.clear();
        // query the contacts data from the table 'Contacts'.
        cursor = context.
                getContentResolver().
                query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                      ContactsContract.Contacts.DISPLAY_NAME+" COLLATE LOCALIZED ASC");// the fifth parameter is the 'order by' clause.

        // Rows arrive ordered by display name using the device locale's collation.
        if (cursor != null && cursor.moveToFirst()) 
        {
            // get column index of _id segment column 
            idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // get the column index of name segment column.
            nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row.
            do
            {
                // get data of _id segment, which stores id information of a specific user.
                contactId = cursor.getString(idColumn);
                // get data of name segment, which stores name information of a specific user.
                displayName = cursor.getString(nameColumn);

                // check the specific existence of phone number.
                hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // Contacts without a phone number add no entry at all.
                if (hasPhone > 0) 
                {
                    // find all phone number information corresponding to a specific user by a contactId.
                    phoneCursor = context.
                            getContentResolver().
                            query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
                                  ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    // the contact has at least one phone record.
                    if (phoneCursor.moveToFirst())
                    {
                        // add an entry for each phone number of the contact.
                        do
                        {
                            phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Together with the replacements below, "+86 123-456" ends up stored
                            // as "123456".
                            if (phone.contains("+86"))
                                phone = phone.replace("+86", "");
                            if (phone.contains(","))
                                phone = phone.replace(",", "");

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // stores his (wrote in the phone book) name.
                            map.put("name", displayName);
                            // stores his phone number.
                            map.put("phoneNumber", phone.replace("-", "").replace(" ", "").trim());
                            // NO uid information now.
                            map.put("uid","null");
                            contacts.add(map);
                        } while (phoneCursor.moveToNext());
                    }
                    // Each phone cursor is closed before moving to the next contact.
                    phoneCursor.close();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return contacts;
    }
}
