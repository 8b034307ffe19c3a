/*
 * Checked exception whose message always reports that the server could not be reached.
 */
package mx.prinotor.sixtynite.management;

public class CommunicationFailureException extends Exception {

    public CommunicationFailureException() {
    }

    public String getMessage() {
        return "ComunicationFailureException: Cannot communicate with the server. ";
    }
}
