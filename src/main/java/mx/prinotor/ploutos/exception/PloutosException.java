/*
 * Checked exception pairing a message with an integer code that subclasses fix; constructors
 * without a code use 2500.
 */
package mx.prinotor.ploutos.exception;

public class PloutosException extends Exception {

    private final int code;

    /**
     * Constructor es extend de Exception
     *
     * @param message
     */
    public PloutosException(String message) {
        super(message);
        code = 2500;

    }

    public PloutosException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * No message is set here, only the default code.
     */
    public PloutosException() {
        code = 2500;
    }

    public int getCode() {
        return code;
    }
}
