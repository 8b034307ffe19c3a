/*
 * Request body pairing a request id with a code, both plain strings, with no connection or session
 * attached.
 */
package mx.prinotor.sixtynite.controller.request;

public class ValidatePhoneNumberCodeRequest extends Request {
    private String requestId;
    private String code;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
