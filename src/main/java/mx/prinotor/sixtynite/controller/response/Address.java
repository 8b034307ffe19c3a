/*
 * Read-only address with two lines and a zone, exposing getters only.
 */
package mx.prinotor.sixtynite.controller.response;

public class Address {
    private String address1;
    private String address2;
    private String zone;

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getZone() {
        return zone;
    }
}
