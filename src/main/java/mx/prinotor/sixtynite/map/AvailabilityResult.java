/*
 * Holds the mixed list of listing entries; the list is created lazily and returned live for
 * callers to fill.
 */
package mx.prinotor.sixtynite.map;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityResult {

    private List<ElementList> properties;

    public AvailabilityResult() {
    }

    public List<ElementList> getProperties() {
        if(properties == null)
            properties = new ArrayList<>();
        return properties;
    }
}
