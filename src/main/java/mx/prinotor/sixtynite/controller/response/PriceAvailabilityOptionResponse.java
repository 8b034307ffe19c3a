/*
 * Response subtype that carries one AvailabilityOption, null until set, adding nothing else to
 * what Response holds.
 */
package mx.prinotor.sixtynite.controller.response;

public class PriceAvailabilityOptionResponse extends Response {

    private AvailabilityOption availabilityOption;

    public AvailabilityOption getAvailabilityOption() {
        return availabilityOption;
    }

    public void setAvailabilityOption(AvailabilityOption availabilityOption) {
        this.availabilityOption = availabilityOption;
    }
}
