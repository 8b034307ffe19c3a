/*
 * Checked exception whose message always reports that no connection was found.
 */
package mx.prinotor.sixtynite.management;

public class ConnectionNotFoundException extends Exception {

    public ConnectionNotFoundException() {
    }

    public String getMessage() {
        return "ConnectionNotFoundException: No connection found. ";
    }
}
