// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped; no registry serves it).
// A plain billing stand-in: it checks the card locally, answers on the main thread and calls no server.
package mx.lorneno.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.UUID;

import mx.lorneno.android.exceptions.OpenpayServiceException;
import mx.lorneno.android.model.Card;
import mx.lorneno.android.model.Token;

public class Openpay {

    /**
     * The credentials would identify the merchant to the server; no server is called here.
     */
    public Openpay(String merchantId, String publicKey, Boolean productionMode) {
    }

    public DeviceCollectorDefaultImpl getDeviceCollectorDefaultImpl() {
        return new DeviceCollectorDefaultImpl();
    }

    /**
     * Checks the card and answers on the main thread: a token id, or an error code (1001 no
     * holder, 2004 bad number, 2005 bad or past expiry, 2006 bad CVV). Test numbers
     * 4000 0000 00cc cc0d (Luhn-valid) with cccc in 3001..3012 are refused with that code.
     */
    public void createToken(Card card, final OperationCallBack<Token> callBack) {
        final int errorCode = errorCode(card);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == 0) {
                    String id = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
                    callBack.onSuccess(new OperationResult<Token>(new Token(id)));
                } else {
                    callBack.onError(new OpenpayServiceException("The card was refused", errorCode));
                }
            }
        });
    }

    private static int errorCode(Card card) {
        String number = card.getCardNumber();
        if (card.getHolderName() == null || card.getHolderName().trim().isEmpty()) {
            return 1001;
        }
        if (number == null || !number.matches("\\d{13,19}") || !isLuhnValid(number)) {
            return 2004;
        }
        Integer month = card.getExpirationMonth();
        Integer year = card.getExpirationYear();
        Calendar now = Calendar.getInstance();
        if (month == null || year == null || month < 1 || month > 12
                || (year < 100 ? year + 2000 : year) * 12 + month
                < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return 2005;
        }
        String cvv = card.getCvv2();
        if (cvv == null || !cvv.matches(number.matches("3[47]\\d{13}") ? "\\d{4}" : "\\d{3}")) {
            return 2006;
        }
        if (number.length() == 16 && number.startsWith("4000000000")) {
            int code = Integer.parseInt(number.substring(10, 14));
            if (code >= 3001 && code <= 3012) {
                return code;
            }
        }
        return 0;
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

    public static class DeviceCollectorDefaultImpl {

        /**
         * A new device session id on every call.
         */
        public String setup(Activity activity) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }
}
