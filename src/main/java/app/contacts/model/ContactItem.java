/*
 * Plain bean pairing a contact name with its index key for ordering; both fields are set through
 * setters with no checks.
 */
package app.contacts.model;

/**
 * 联系人排序项：名字与首字母索引
 */
public class ContactItem {
    private String name;
    private String indexKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }
}
