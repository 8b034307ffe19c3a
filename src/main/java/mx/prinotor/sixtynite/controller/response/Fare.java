/*
 * Holds an amount as BigDecimal, so decimal values keep their exact scale.
 */
package mx.prinotor.sixtynite.controller.response;

import java.math.BigDecimal;

public class Fare {
    private BigDecimal amount;

    public BigDecimal getAmount() {
        return amount;
    }
}
