/*
 * Carries the user's phone numbers from a reply as a list, which may be null.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class User {
    private List<PhoneNumber> phoneNumbers;

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }
}
