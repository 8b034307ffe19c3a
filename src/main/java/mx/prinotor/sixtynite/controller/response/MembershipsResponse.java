/*
 * Response carrying a list of Membership records, returned as held.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class MembershipsResponse extends Response {
    private List<Membership> memberships;

    public List<Membership> getMemberships() {
        return memberships;
    }
}
