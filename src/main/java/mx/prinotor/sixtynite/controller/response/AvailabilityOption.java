/*
 * One availability result grouping a property, its price, a list of coupons and a membership under
 * the option's own id, all read-only.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class AvailabilityOption {
    private Integer id;
    private Property property;
    private Price price;
    private List<Coupon> coupons;
    private Membership membership;

    public Integer getId() {
        return id;
    }

    public Property getProperty() {
        return property;
    }

    public Price getPrice() {
        return price;
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public Membership getMembership() {
        return membership;
    }
}
