/*
 * Request body carrying one phone number, typed as the request-package subclass of the response
 * PhoneNumber.
 */
package mx.prinotor.sixtynite.controller.request;

public class AddPhoneNumberRequest extends Request {
    private PhoneNumber phoneNumber;

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
