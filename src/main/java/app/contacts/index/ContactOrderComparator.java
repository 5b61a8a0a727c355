package app.contacts.index;

import app.contacts.model.ContactItem;

import java.util.Comparator;

public class ContactOrderComparator
    implements Comparator<ContactItem>
{
    /**
     * Compares two ContactItem objects by their indexKeys.
     * @param contact1 the 1st ContactItem object.
     * @param contact2 the 2nd ContactItem object.
     * @return 0 if both indexKeys are equal;<br>
     * a negative number if the 1st's indexKey is '@' or the 2nd's is '#';<br>
     * a positive number if the 1st's indexKey is '#' or the 2nd's is '@';<br>
     * otherwise the result of comparing both indexKeys.
     */
    @Override
    public int compare(ContactItem contact1, ContactItem contact2)
    {
        if (contact1.getIndexKey().equals(contact2.getIndexKey()))
            return 0;
        // '@' always sorts first and '#' always last; these checks run before compareTo, so every
        // other index key orders alphabetically between them.
        if (contact1.getIndexKey().equals("@") || contact2.getIndexKey().equals("#"))
            return -1;
        // the names whose indexKeys are '#' should be placed at the end of this list.
        else if (contact1.getIndexKey().equals("#") || contact2.getIndexKey().equals("@"))
            return 1;
        else
            return contact1.getIndexKey().compareTo(contact2.getIndexKey());
    }
}
