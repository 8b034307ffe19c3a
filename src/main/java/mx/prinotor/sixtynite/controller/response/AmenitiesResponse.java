/*
 * Response carrying a version number along with the list of amenities.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class AmenitiesResponse extends Response {
    private Integer version;
    private List<Amenity> amenities;

    public Integer getVersion() {
        return version;
    }

    public List<Amenity> getAmenities() {
        return amenities;
    }
}
