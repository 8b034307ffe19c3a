/*
 * Result that carries one Membership to the caller; it stays null until setMembership runs.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Membership;

public class MembershipResult extends Result {

    private Membership membership;

    public Membership getMembership() {
        return membership;
    }

    public void setMembership(Membership membership) {
        this.membership = membership;
    }
}
