/*
 * A code and message pair; within this package, the simple name Error means this class, not
 * java.lang.Error.
 */
package mx.prinotor.sixtynite.controller.response;

public class Error {
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
