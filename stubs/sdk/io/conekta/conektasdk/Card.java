// Stand-in for the Conekta Android SDK io.conekta.conektasdk: the card to tokenise, checked locally.
package io.conekta.conektasdk;

import java.util.Calendar;

/**
 * Checks the card locally rather than at a server: holder, Luhn-valid 13-19 digit number, month, a
 * YY or YYYY year not past, a four-digit CVC for 15-digit 34/37 numbers, else three.
 */
public class Card {

    private final String name;
    private final String number;
    private final String cvc;
    private final String expMonth;
    private final String expYear;

    public Card(String name, String number, String cvc, String expMonth, String expYear) {
        this.name = name;
        this.number = number;
        this.cvc = cvc;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    /**
     * The error code the card earns, or null when it can be tokenised. The year is "YY" or "YYYY".
     */
    String errorCode() {
        if (name == null || name.trim().isEmpty()) {
            return "invalid_card";
        }
        if (number == null || !number.matches("\\d{13,19}") || !isLuhnValid(number)) {
            return "invalid_number";
        }
        if (expMonth == null || !expMonth.matches("0?[1-9]|1[0-2]")) {
            return "invalid_expiry_month";
        }
        if (expYear == null || !expYear.matches("\\d{2}|\\d{4}")) {
            return "invalid_expiry_year";
        }
        int year = Integer.parseInt(expYear);
        Calendar now = Calendar.getInstance();
        if ((year < 100 ? year + 2000 : year) * 12 + Integer.parseInt(expMonth)
                < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return "expired_card";
        }
        if (cvc == null || !cvc.matches(number.matches("3[47]\\d{13}") ? "\\d{4}" : "\\d{3}")) {
            return "invalid_cvc";
        }
        return null;
    }

    private static boolean isLuhnValid(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
