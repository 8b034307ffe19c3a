// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped): the card to tokenise.
package mx.lorneno.android.model;

public class Card {

    private String cardNumber;
    private String holderName;
    private String cvv2;
    private Integer expirationMonth;
    private Integer expirationYear;

    public Card cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public Card expirationMonth(Integer expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public Card expirationYear(Integer expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getCvv2() {
        return cvv2;
    }

    public Integer getExpirationMonth() {
        return expirationMonth;
    }

    public Integer getExpirationYear() {
        return expirationYear;
    }
}
