/*
 * Validates a digit string with the Luhn checksum by recursively peeling off the leading digit,
 * doubling those with an even remaining length, and testing whether the total is divisible by ten.
 */
package mx.prinotor.sixtynite.util.payment;

public class LuhnValidator {

    public static Boolean isLuhnNumberValid(String creditCardNumber) {
        Integer totalSum = getSumLuhn(creditCardNumber);
        return (totalSum % 10 == 0) ? true : false;
    }

    private static Integer getSumLuhn(String creditCardNumber) {
        if(creditCardNumber.length() == 1) {
            return Integer.valueOf(creditCardNumber);
        } else {
            return (getCheckDigit(creditCardNumber) + getSumLuhn(creditCardNumber.substring(1, creditCardNumber.length())));
        }
    }

    private static Integer getCheckDigit(String creditCardNumber) {
        // Parity counts from the right end, so the last digit is never doubled; for "59", 5
        // becomes 10, which sums to 1, and 1 + 9 = 10 is valid.
        int remainder = creditCardNumber.length() % 2;
        Integer checkDigit = Integer.valueOf(creditCardNumber.substring(0,1));
        return (remainder == 0) ? sumUni(checkDigit) : checkDigit;
    }

    private static Integer sumUni(Integer value) {
        Integer sumUni = value * 2;
        // A doubled digit is at most 18, so adding its two decimal digits collapses it back to one
        // digit.
        if(sumUni >= 10) {
            String complex = sumUni.toString();
            Integer firstValue = Integer.valueOf(complex.substring(0, 1));
            Integer secondValue = Integer.valueOf(complex.substring(1, 2));
            return firstValue + secondValue;
        } else {
            return sumUni;
        }
    }

}
