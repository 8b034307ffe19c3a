/*
 * One row of the search list, immutable once built; getType tells which of the four kinds it is.
 */
package mx.prinotor.sixtynite.toolbar;

/**
 * One row of the search list: a place (id = its address text, which the geocoder resolves), a
 * property (id = the property id) or the header above either group.
 */
public class SearchResult {

    /**
     * getType is compared against these codes; headers use them like the rows do.
     */
    public static int LOCATION_TYPE = 1;
    public static int PROPERTY_TYPE = 2;
    public static int LOCATION_HEADER = 3;
    public static int PROPERTY_HEADER = 4;

    private String id;
    private String address;
    private int type;

    public SearchResult(String id, String address, int type) {
        this.id = id;
        this.address = address;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public int getType() {
        return type;
    }
}
