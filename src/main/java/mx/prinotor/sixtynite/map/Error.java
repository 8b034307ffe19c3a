/*
 * Mutable pair of an optional code and a message: the three constructors cover neither, the
 * message only, or both, and the setters can change either later.
 */
package mx.prinotor.sixtynite.map;

/**
 * An error a task hands back to the screen: an optional code and the message to show.
 */
public class Error {

    /**
     * Stays null when built through the no-argument or the one-argument constructor.
     */
    private String code;
    private String message;

    public Error() {
    }

    public Error(String message) {
        this.message = message;
    }

    public Error(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
