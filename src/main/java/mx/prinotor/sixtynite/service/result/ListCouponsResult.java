/*
 * Result that carries a coupon list; unlike the lazily built lists, it is null until setCoupons
 * runs.
 */
package mx.prinotor.sixtynite.service.result;

import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Coupon;

public class ListCouponsResult extends Result {

    private List<Coupon> coupons;

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }
}
