/*
 * Read-only membership holding its code, owner, expiry and type.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.Date;

public class Membership {
    private String code;
    private String owner;
    /**
     * java.util.Date is mutable, and the getter returns this same instance, so a change made by a
     * caller also changes this membership.
     */
    private Date expirationDate;
    private MembershipType membershipType;

    public String getCode() {
        return code;
    }

    public String getOwner() {
        return owner;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public MembershipType getMembershipType() {
        return membershipType;
    }
}
