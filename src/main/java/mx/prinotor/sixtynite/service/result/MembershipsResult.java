/*
 * Carries the user's memberships from a task; with no setter, callers fill the list that
 * getMemberships returns, the same instance each time.
 */
package mx.prinotor.sixtynite.service.result;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Membership;

/**
 * The user's memberships. The list is created lazily, so it is never null.
 */
public class MembershipsResult extends Result {

    private List<Membership> memberships;

    public List<Membership> getMemberships() {
        if (memberships == null)
            memberships = new ArrayList<>();
        return memberships;
    }
}
