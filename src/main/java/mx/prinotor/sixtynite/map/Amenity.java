/*
 * Mutable amenity record with an id, name, icon, url and type.
 */
package mx.prinotor.sixtynite.map;

/**
 * An amenity or attraction of the catalogue; type is the catalogue it was asked for.
 */
public class Amenity {

    /**
     * A boxed id, so it may be null.
     */
    private Integer id;
    private String name;
    private String icon;
    private String url;
    /**
     * Type has a setter but no getter here, and as a plain int it is 0 until set.
     */
    private int type;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }
}
