/*
 * Wraps the id of a reservation state as a boxed Integer, which may be null.
 */
package mx.prinotor.sixtynite.controller.response;

public class State {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
