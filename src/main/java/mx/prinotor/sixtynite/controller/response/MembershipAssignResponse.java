/*
 * Response carrying a single Membership, read through one getter.
 */
package mx.prinotor.sixtynite.controller.response;

public class MembershipAssignResponse extends Response {
    private Membership membership;

    public Membership getMembership() {
        return membership;
    }
}
