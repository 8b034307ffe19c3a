/*
 * Static display helpers for the screens: dp to pixels, amount, card-number and phone formatting,
 * email checking, the midpoint of two points, and a day check on the local clock. None of them
 * keeps state.
 */
package mx.prinotor.sixtynite.util;

import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * dp to pixels for the given display.
     */
    public static int getDPI(int dp, DisplayMetrics metrics) {
        // The cast truncates: 3 dp at density 1.5 is 4.5 px and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Groups thousands after the default locale; whole amounts show no decimals, others two.
     */
    public static String amountToString(BigDecimal amount) {
        // stripTrailingZeros makes 12.00 scale 0 (shown as 12) while 12.50 keeps scale 1 (shown as
        // 12.50). 1200 strips to 1.2E+3, whose scale is negative, so it still counts as whole.
        boolean whole = amount.stripTrailingZeros().scale() <= 0;
        return new DecimalFormat(whole ? "#,##0" : "#,##0.00").format(amount);
    }

    /**
     * The dates come from the server with their zone, so the Date already holds the instant and
     * the formatters show it in the device's zone.
     */
    public static Date convertDateToLocalTimeZone(Date date) {
        return date;
    }

    public static Point getMiddlePoint(Point a, Point b) {
        return new Point((a.getLatitude() + b.getLatitude()) / 2, (a.getLongitude() + b.getLongitude()) / 2);
    }

    /**
     * "1234567812345678" gives "1234 5678 1234 5678".
     */
    public static String getStringCardSpaces(String code) {
        // The lookahead (?=.) puts no space after the last group. A length that is not a multiple
        // of four leaves a short last group, so 123456 gives "1234 56".
        return code.replaceAll("(.{4})(?=.)", "$1 ");
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A ten-digit number "5512345678" gives "55 1234 5678"; any other text is kept.
     */
    public static String formatPhone(String phone) {
        // The anchors mean only exactly ten digits match. Eleven digits, or digits already spaced,
        // come back unchanged.
        return phone.replaceFirst("^(\\d{2})(\\d{4})(\\d{4})$", "$1 $2 $3");
    }

    /**
     * Day runs from 06:00 up to 18:29 local time, as in the availability services.
     */
    public static boolean isDay() {
        Calendar cal = Calendar.getInstance();
        // Minutes since midnight. 18:29 is 1109, which is below the limit of 1110, and 18:30 is
        // not.
        int minutes = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        return minutes >= 6 * 60 && minutes < 18 * 60 + 30;
    }
}
