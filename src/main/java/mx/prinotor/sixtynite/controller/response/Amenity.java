/*
 * One amenity with an id, a display name, an icon string and a URL, all read-only.
 */
package mx.prinotor.sixtynite.controller.response;

public class Amenity {
    private Integer id;
    private String name;
    private String icon;
    private String url;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
