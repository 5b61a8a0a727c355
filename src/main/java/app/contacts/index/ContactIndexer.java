package app.contacts.index;

import android.content.Context;

import app.contacts.model.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ContactIndexer
{
    // the original contacts data, which their index key be set and the order to organize them be set too.
    private List<ContactItem> contacts;
    // the name list for final organization.
    private String[] names;
    // original data, which includes names and other information of contacts.
    private ArrayList<HashMap<String, Object>> rowData;
    // the rows which will be displayed, organized by contacts' name, and each row contains the specific columns by values in 'keys'.
    private ArrayList<HashMap<String, Object>> rows;
    // which columns of a row will be retrieved from the HashMap resource 'rowData'. usually a 'name' column. 
    private String[] keys;
    // instance for getting a Chinese character's pinyin and spell initial.
    private PinyinConverter source;
    // comparator for organize the ContactItem objects in 'contacts' list.
    private ContactOrderComparator comparator;

    private ArrayList<HashMap<String, Object>> buildRows(List<ContactItem> contacts2) {
        int keyssize = contacts2.size();
        // keydata is column-major: keydata[j][i] holds column keys[j] of the i-th contact in
        // sorted order.
        String[][] keydata = new String[keys.length][keyssize];
        // rows of 'rowData' already given to a contact, so contacts sharing a name get distinct rows.
        boolean[] used = new boolean[rowData.size()];

        for (int i = 0; i < keyssize; i++)
        {
            // initial the 'name' segment column data.
            keydata[0][i] = contacts2.get(i).getName();
            // set the other segments' content of row data into the '2D rows array'.
            for (int index = 0; index < rowData.size(); index++)
            {
                if (!used[index] && keydata[0][i] == rowData.get(index).get(keys[0]).toString())
                {
                    used[index] = true;
                    // Starts at 1 because column 0 already holds the contact's name.
                    for (int j = 1; j < keys.length; j++)
                    {
                        keydata[j][i] = rowData.get(index).get(keys[j]).toString();
                    }
                    break;
                }
            }
        }
        // build a text of each row's columns; the text is not used.
        for (int i = 0; i < keydata[0].length; i++)
        {
            String help = null;
            for (int j = 0; j < keys.length; j++)
            {
                help += keys[j]  + "=" + keydata[j][i] + ","; 
            }
        }

        // initial the final data list to display contacts information.
        ArrayList<HashMap<String, Object>> listArray = new ArrayList<HashMap<String, Object>>();

        // write all data of row information into ArrayList list.
        for (int i = 0; i < keydata[0].length; i++)
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (int j = 0; j < keys.length; j++)
            {
                // A column that was never filled stays null in the map, since new String arrays
                // start with nulls.
                map.put(keys[j], keydata[j][i]);
            }
            listArray.add(map);
        }
        return listArray;
    }

    /**
     * Builds one ContactItem per name, in the same order. The index key is the uppercased first
     * pinyin letter, so a name whose pinyin starts with "z" gets "Z". toPinyin must return at
     * least one character.
     */
    private List<ContactItem> buildContacts(String[] names2) {
        List<ContactItem> result = new ArrayList<ContactItem>(); 

        // build a series of ContactItem objects, one for each name.
        for (int i = 0; i < names2.length; i++)
        {
            ContactItem ct = new ContactItem();
            ct.setName(names2[i]);
            // get spell initial.
            String indexKey = source.toPinyin(names2[i]).substring(0, 1).toUpperCase();
            // Only a single letter A-Z passes, so digits, punctuation and any other leading
            // character fall through to '#'.
            if (indexKey.matches("[A-Z]")) {
                ct.setIndexKey(indexKey.toUpperCase());
            } else {
                // if the contact's spell initial is not a letter A-Z, just set the 'indexKey' be '#'.
                ct.setIndexKey("#");
            }
            result.add(ct);
        }
        return result;
    }

    /**
     * names has the same length and order as rowData; when keys or keys[0] is null, every name
     * becomes "".
     */
    private void extractNames(ArrayList<HashMap<String, Object>> _rowData) {
        // extract the 'name' info from the original data, and convert them into a single array.
        names = new String[_rowData.size()];
        for (int i = 0; i < _rowData.size(); i++)
        {
            // to avoid NullPointerException.
            if (keys == null || keys[0] == null)
                names[i] = "";
            else
                names[i] = _rowData.get(i).get(keys[0]).toString();
        }
    }

    public ContactIndexer(Context context) {
        init();
    }
    
    void init() {
        rows = new ArrayList<HashMap<String, Object>>();
        source = PinyinConverter.getInstance();
        comparator = new ContactOrderComparator();
    }

    /**
     * keys is a comma-separated column list whose first entry names the name column, so
     * "name,phoneNumber" gives {"name", "phoneNumber"}. The fields must be set before the helpers
     * run because they read them, and extractNames must run before buildContacts.
     */
    public ArrayList<HashMap<String, Object>> sortContacts(ArrayList<HashMap<String, Object>> rowData, String keys) {
        this.keys = keys.split(",");
        this.rowData = rowData;
        extractNames(rowData);
        contacts = buildContacts(names);
        // use the sorting criteria defined by 'comparator'.
        Collections.sort(contacts, comparator);
        // build the rows in the sorted order.
        rows = buildRows(contacts);

        return rows;
    }
}
