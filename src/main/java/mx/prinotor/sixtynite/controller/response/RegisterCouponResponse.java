/*
 * Reply to coupon registration: the Response envelope plus a list of coupons, which may be null.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class RegisterCouponResponse extends Response {
    private List<Coupon> coupons;

    public List<Coupon> getCoupons() {
        return coupons;
    }
}
