/*
 * Result subclass holding one AmenitiesVersion through a plain getter and setter; the value stays
 * null until it is set.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.map.AmenitiesVersion;

public class AmenitiesResult extends Result {

    private AmenitiesVersion amenitiesVersion;

    public AmenitiesVersion getAmenitiesVersion() {
        return amenitiesVersion;
    }

    public void setAmenitiesVersion(AmenitiesVersion amenitiesVersion) {
        this.amenitiesVersion = amenitiesVersion;
    }
}
