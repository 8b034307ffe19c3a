/*
 * Holds one distance value as a boxed Double, so it may be null.
 */
package mx.prinotor.sixtynite.controller.response;

/** Distance in km. */
public class Proximity {
    private Double distance;

    public Double getDistance() {
        return distance;
    }
}
