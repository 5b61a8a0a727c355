/*
 * Plain bean for one row of a city list: name, the sort key used to order or group rows, and the
 * city number, all set through setters with no checks.
 */
package app.city.model;

/**
 * 城市列表的一行：城市名、排序字母、城市编号
 */
public class CityItem {
    private String name;
    private String sortKey;
    private int number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
