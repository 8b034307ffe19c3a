/*
 * Contact details held as an email and a phone string, read-only.
 */
package mx.prinotor.sixtynite.controller.response;

public class ContactInfo {
    private String email;
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
