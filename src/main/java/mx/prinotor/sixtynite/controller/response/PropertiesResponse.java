/*
 * Response carrying a version number and a list of Property records.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class PropertiesResponse extends Response {
    private Integer version;
    private List<Property> properties;

    public Integer getVersion() {
        return version;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
