/*
 * Request body for a membership payment, made up of the customer's name and email, the membership
 * type and a phone number. Unlike the card variant, it has no card, token or provider fields.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.PhoneNumber;

public class MembershipPaymentStoreRequest extends Request {
    private String customerName;
    private String customerEmail;
    private Integer membershipType;
    /**
     * Declared with the response PhoneNumber type, so either that class or its request subclass
     * can be set here.
     */
    private PhoneNumber phoneNumber;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Integer getMembershipType() {
        return membershipType;
    }

    public void setMembershipType(Integer membershipType) {
        this.membershipType = membershipType;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
