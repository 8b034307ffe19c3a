/*
 * Wraps the id of a reservation type as a boxed Integer, which may be null.
 */
package mx.prinotor.sixtynite.controller.response;

public class ReservationType {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
