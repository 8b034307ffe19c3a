/*
 * Phone number held as country-code and number strings. It has setters so it can be built on the
 * client, and the request-package PhoneNumber extends it.
 */
package mx.prinotor.sixtynite.controller.response;

public class PhoneNumber {
    private String countryCode;
    private String number;

    public String getCountryCode() {
        return countryCode;
    }

    public String getNumber() {
        return number;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
