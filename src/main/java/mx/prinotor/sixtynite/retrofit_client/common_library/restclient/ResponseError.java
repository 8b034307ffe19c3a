/*
 * Failure of a Retrofit call as a checked exception, with the HTTP code beside the message.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.restclient;

/** A failed Retrofit call: the HTTP code and message, or only the failure's message (code 0). */
public class ResponseError extends Exception {
    private int code;

    public ResponseError(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Leaves code at 0, which getCode then reports.
     */
    public ResponseError(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }
}
