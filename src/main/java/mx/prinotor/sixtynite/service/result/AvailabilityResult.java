/*
 * Carries a search's hits from a task to its caller; with no setter, they are filled by adding to
 * the list that getProperties returns.
 */
package mx.prinotor.sixtynite.service.result;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.map.ElementList;

/**
 * The properties a search found, in list order. The list is created lazily, so it is never null.
 */
public class AvailabilityResult extends Result {

    private List<ElementList> properties;

    /**
     * Returns the same instance on every call after the first.
     */
    public List<ElementList> getProperties() {
        if (properties == null)
            properties = new ArrayList<>();
        return properties;
    }
}
