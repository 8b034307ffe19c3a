/*
 * Wraps a list of Property items, created lazily and returned live, together with a nullable
 * version number that stays null until it is set.
 */
package mx.prinotor.sixtynite.map;

import java.util.ArrayList;
import java.util.List;

public class Properties {

    private List<Property> listProperties;
    private Integer version;

    public Properties() {
    }

    public List<Property> getListProperties() {
        if(listProperties == null)
            listProperties = new ArrayList<Property>();
        return listProperties;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
