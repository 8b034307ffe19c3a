/*
 * Gathers what the user typed for a card, plus the provider id, token and backend id that the
 * payment steps attach to it; every field is mutable and starts null or false.
 */
package mx.prinotor.sixtynite.map;

/**
 * A card typed in by the user on its way to the payment provider (token) and to the backend (id).
 */
public class CreditCard {

    /**
     * Null until setId stores the backend's id for the card.
     */
    private Integer id;
    private Integer providerId;
    /**
     * Null until setToken stores what the payment provider returned for the card.
     */
    private String token;
    private String cardNumber;
    private String cvv2;
    /**
     * Month and year are strings, so a value typed as "05" keeps its leading zero.
     */
    private String expirationMonth;
    private String expirationYear;
    private String ownerName;
    private String ownerEmail;
    /**
     * No setter in this class, so only something that writes the field directly changes it from
     * null.
     */
    private String chargeConcept;
    /**
     * No setter either; it reads false unless written directly.
     */
    private boolean productionMode;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail) {
        this.ownerEmail = ownerEmail;
    }

    public String getChargeConcept() {
        return chargeConcept;
    }

    public boolean isProductionMode() {
        return productionMode;
    }
}
