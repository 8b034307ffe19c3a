/*
 * Wraps the id of an advertisement type, behind a getter only.
 */
package mx.prinotor.sixtynite.controller.response;

public class AdvertisingType {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
