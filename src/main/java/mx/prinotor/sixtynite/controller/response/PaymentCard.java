/*
 * A payment card known only by its integer id.
 */
package mx.prinotor.sixtynite.controller.response;

public class PaymentCard {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
