/*
 * One advertisement combining its type, a list of resources and a coupon, exposed through getters
 * only. The list is returned as held, not copied.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class AdvertisingDto {
    private AdvertisingType advertisingType;
    private List<Resource> resources;
    private Coupon coupon;

    public AdvertisingType getAdvertisingType() {
        return advertisingType;
    }

    public List<Resource> getResources() {
        return resources;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
