/*
 * Response pairing a Membership with a Status object, both read-only.
 */
package mx.prinotor.sixtynite.controller.response;

public class MembershipPaymentCardResponse extends Response {
    private Membership membership;
    private Status status;

    public Membership getMembership() {
        return membership;
    }

    public Status getStatus() {
        return status;
    }
}
