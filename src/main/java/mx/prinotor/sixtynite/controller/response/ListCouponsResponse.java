/*
 * Response carrying a list of Coupon records, returned as held.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class ListCouponsResponse extends Response {
    private List<Coupon> coupons;

    public List<Coupon> getCoupons() {
        return coupons;
    }
}
