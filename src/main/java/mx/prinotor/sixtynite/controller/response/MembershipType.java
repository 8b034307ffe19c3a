/*
 * Membership level with an id, a name and a discount whose meaning depends on discountType.
 */
package mx.prinotor.sixtynite.controller.response;

/** discountType 1: discount is an amount of money; else a percentage. */
public class MembershipType {
    private Integer id;
    private String name;
    /**
     * A Float, so a money amount such as 99.99 is held only approximately, and the value can be
     * null.
     */
    private Float discount;
    private Integer discountType;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Float getDiscount() {
        return discount;
    }

    public Integer getDiscountType() {
        return discountType;
    }
}
