/*
 * A phone entry split into a city code and a number, with a primary flag that defaults to false.
 */
package mx.prinotor.sixtynite.controller.response;

public class Phone {
    private boolean primary;
    private String cityCode;
    private String number;

    public boolean isPrimary() {
        return primary;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getNumber() {
        return number;
    }
}
