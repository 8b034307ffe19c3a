/*
 * Pairs a list of amenities with a version number; the version can be set but is not read here.
 */
package mx.prinotor.sixtynite.map;

import java.util.ArrayList;
import java.util.List;

/**
 * An amenity catalogue and its version. The list is created lazily, so it is never null.
 */
public class AmenitiesVersion {

    private Integer version;
    private List<Amenity> amenities;

    public void setVersion(Integer version) {
        this.version = version;
    }

    public List<Amenity> getAmenities() {
        if (amenities == null)
            amenities = new ArrayList<>();
        return amenities;
    }
}
