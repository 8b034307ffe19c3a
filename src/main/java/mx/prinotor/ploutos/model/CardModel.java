/*
 * Holds card details as strings and checks their format before tokenisation. isValid combines
 * isDigits on four fields with a null check on the holder name. The setters accept any value, null
 * included, so isValid is the only place a bad value is caught.
 */
package mx.prinotor.ploutos.model;

/**
 * Card data handed to a provider for tokenisation. Month and year are digit strings ("MM", "YY").
 */
public class CardModel {

    private String cardNumber;
    private String cvv2;
    private String expirationMonth;
    private String expirationYear;
    private String holderName;

    /**
     * True when every field is present and number, CVV, month and year are digits only. Luhn,
     * expiry and CVV length are left to the provider, which answers with its own error codes.
     */
    public boolean isValid() {
        // Short-circuits left to right, so a null card number returns false without reading the
        // other fields. An empty holder name still passes, since only null is checked.
        return isDigits(cardNumber) && isDigits(cvv2) && isDigits(expirationMonth)
                && isDigits(expirationYear) && holderName != null;
    }

    private static boolean isDigits(String value) {
        // matches must cover the whole string, and \\d+ needs at least one digit, so " 12" and "12
        // 34" both fail.
        return value != null && value.matches("\\d+");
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

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }
}
