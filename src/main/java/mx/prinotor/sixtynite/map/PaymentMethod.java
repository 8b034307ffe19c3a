/*
 * Describes one saved way to pay, with mutable fields, and defines its natural order so that
 * sorting a list of them moves principal entries ahead of the rest.
 */
package mx.prinotor.sixtynite.map;

/**
 * A saved way to pay (a registered card, or the cash entry of the config), kept in the stored
 * account. type: 1 Visa, 2 MasterCard, 3 Amex, 4 cash. Sorting puts the principal one first.
 */
public class PaymentMethod implements Comparable<PaymentMethod> {

    private Integer id;
    private String token;
    private String lastDigits;
    private Integer type;
    private boolean principal;
    private boolean productionMode;
    private String chargeConcept;

    /**
     * Compares the flags in reverse: this principal, other not gives Boolean.compare(false, true)
     * = -1, so this sorts first. Two entries with the same flag compare as 0, so a stable sort
     * keeps their order.
     */
    @Override
    public int compareTo(PaymentMethod other) {
        return Boolean.compare(other.principal, principal);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public void setLastDigits(String lastDigits) {
        this.lastDigits = lastDigits;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Named get rather than is, unlike the other boolean accessors.
     */
    public boolean getPrincipal() {
        return principal;
    }

    public void setPrincipal(boolean principal) {
        this.principal = principal;
    }

    /**
     * Write-only here; the flag reaches only serialized output.
     */
    public void setProductionMode(boolean productionMode) {
        this.productionMode = productionMode;
    }

    public String getChargeConcept() {
        return chargeConcept;
    }

    public void setChargeConcept(String chargeConcept) {
        this.chargeConcept = chargeConcept;
    }
}
