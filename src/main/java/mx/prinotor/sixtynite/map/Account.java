/*
 * The signed-in user's data, written to JSON through Gson. Of the lists, only phone numbers has a
 * setter, so callers change payment methods and coupons by editing the lists the getters return.
 * The lookup methods scan that same lazily created list.
 */
package mx.prinotor.sixtynite.map;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.PhoneNumber;

/**
 * The signed-in user as stored in the preferences (key "account", Gson). The lists are created
 * lazily, so they are never null.
 */
public class Account implements Jsonable {

    private String email;
    private String token;
    private String name;
    private Membership membership;
    private List<PaymentMethod> paymentMethods;
    private List<Coupon> coupons;
    private List<PhoneNumber> phoneNumbers;

    @Override
    public String toJson() {
        // Gson writes the fields directly, so a list that is still null because no getter ran is
        // left out of the JSON, while an empty list that was accessed is written as [].
        return new Gson().toJson(this);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Membership getMembership() {
        return membership;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }

    public List<PaymentMethod> getPaymentMethods() {
        // Objects read back from JSON may carry null lists, which is why each getter creates a
        // list on first access.
        if (paymentMethods == null)
            paymentMethods = new ArrayList<>();
        return paymentMethods;
    }

    /**
     * The first method flagged principal, or null when none is.
     */
    public PaymentMethod getPrincipalPaymentMethod() {
        for (PaymentMethod paymentMethod : getPaymentMethods()) {
            if (paymentMethod.getPrincipal())
                return paymentMethod;
        }
        return null;
    }

    /**
     * The first method with this id, or null when none has it.
     */
    public PaymentMethod getPaymentMethodById(Integer id) {
        for (PaymentMethod paymentMethod : getPaymentMethods()) {
            // A null id never matches, because equals(null) is false for any stored id; methods
            // without an id are skipped.
            if (paymentMethod.getId() != null && paymentMethod.getId().equals(id))
                return paymentMethod;
        }
        return null;
    }

    public List<Coupon> getCoupons() {
        if (coupons == null)
            coupons = new ArrayList<>();
        return coupons;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        if (phoneNumbers == null)
            phoneNumbers = new ArrayList<>();
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        // Null is allowed here: the next getPhoneNumbers call replaces it with an empty list.
        this.phoneNumbers = phoneNumbers;
    }
}
