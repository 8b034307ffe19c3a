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
}
