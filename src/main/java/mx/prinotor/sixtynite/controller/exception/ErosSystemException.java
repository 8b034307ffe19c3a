/*
 * Checked exception that keeps its own message field and reports it prefixed with
 * "ErosSystemException: ".
 */
package mx.prinotor.sixtynite.controller.exception;

public class ErosSystemException extends Exception {

    private String message;

    public ErosSystemException(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return "ErosSystemException: " + this.message;
    }
}
