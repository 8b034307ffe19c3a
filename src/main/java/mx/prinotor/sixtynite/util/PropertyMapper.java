/*
 * Turns an availability response into the map layer's Property. It chooses image names from the
 * photos and copies the ids, name, distance, coordinates, category, fare and zone. It then fills
 * in the optional special price, membership, coupons, favorite flag and section marker.
 * mapToCoupon copies five fields of a response coupon into the map-layer Coupon and is used for
 * each coupon of the option.
 */
package mx.prinotor.sixtynite.util;

import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Coupon;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.map.Property;

public class PropertyMapper {

    /**
     * The image is the last photo's prefix.suffix unless a primary photo is found, which ends the
     * loop. For a primary photo with prefix "a" and suffix "jpg", day gives img "a-home.jpg" and
     * imgA "a_n-home.jpg", and night swaps them. With no primary photo imgA stays "", and with no
     * photos both stay "".
     */
    public static Property mapToProperty(AvailabilityOption availabilityOption, boolean isDay, int position, int sectionType, boolean selected){
        String img = "";
        String imgA = "";
        for(Photo p: availabilityOption.getProperty().getPhotos()){
            img = p.getPrefix()+"."+p.getSuffix();
            if (p.isPrimary()){
                if (isDay){
                    img = p.getPrefix()+"-home."+p.getSuffix();
                    imgA = p.getPrefix()+"_n-home."+p.getSuffix();
                }else{
                    img = p.getPrefix()+"_n-home."+p.getSuffix();
                    imgA = p.getPrefix()+"-home."+p.getSuffix();
                }
                break;
            }
        }

        // Each getter chain here is followed without null checks, so the property, proximity,
        // category, price, fare and address must all be present.
        Property property = new Property(availabilityOption.getProperty().getId(), availabilityOption.getId(),  availabilityOption.getProperty().getName(), img, imgA,
                availabilityOption.getProperty().getProximity().getDistance().doubleValue(), availabilityOption.getProperty().getLatitude(), availabilityOption.getProperty().getLongitude(),
                new Property.Category(availabilityOption.getProperty().getCategory().getId(), availabilityOption.getProperty().getCategory().getName()), availabilityOption.getPrice().getFare().getAmount(), availabilityOption.getProperty().getAddress().getZone(), selected);

        // The special price is set only when a special fare exists; otherwise Property keeps its
        // own default.
        if (availabilityOption.getPrice().getSpecialFare() != null) {
            property.setSpecialPrice(availabilityOption.getPrice().getSpecialFare().getAmount());
        }

        property.setMembership(availabilityOption.getProperty().isMembership());

        // A null list and an empty list both give promotion false. Coupons are appended to the
        // list that Property already holds.
        if (availabilityOption.getCoupons() != null && !availabilityOption.getCoupons().isEmpty()){
            property.setPromotion(true);
            for(Coupon c: availabilityOption.getCoupons()){
                property.getCouponList().add(mapToCoupon(c));
            }
        }else{
            property.setPromotion(false);
        }

        // User membership is copied only when the response has one.
        if (availabilityOption.getMembership() != null){
            property.setUserMembership(availabilityOption.getMembership());
        }

        property.setFavorite(availabilityOption.getProperty().isFavorite());

        // Only position 0 starts a section, and only it is tagged with sectionType.
        if (position == 0){
            property.setSection(true);
            property.setSectionType(sectionType);
        }else{
            property.setSection(false);
        }
        return property;
    }

    /**
     * Copies id, name, description, type and value into a new map-layer coupon; the argument must
     * not be null.
     */
    public static mx.prinotor.sixtynite.map.Coupon mapToCoupon(Coupon coupon){
        mx.prinotor.sixtynite.map.Coupon mappedCoupon = new mx.prinotor.sixtynite.map.Coupon();
        mappedCoupon.setId(coupon.getId());
        mappedCoupon.setName(coupon.getName());
        mappedCoupon.setDescription(coupon.getDescription());
        mappedCoupon.setType(coupon.getType());
        mappedCoupon.setValue(coupon.getValue());
        return mappedCoupon;
    }
}
