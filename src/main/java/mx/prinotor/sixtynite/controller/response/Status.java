/*
 * Wraps a status id as a boxed Integer, which may be null.
 */
package mx.prinotor.sixtynite.controller.response;

public class Status {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
