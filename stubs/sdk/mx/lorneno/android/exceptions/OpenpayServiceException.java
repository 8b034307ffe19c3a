// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped): an error with its code.
package mx.lorneno.android.exceptions;

public class OpenpayServiceException extends Exception {

    private final int errorCode;

    public OpenpayServiceException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
