// Stand-in for the card-tokenising SDK mx.lorneno.android (Openpay-shaped): the server could not be
// reached. The stand-in calls no server, so it never raises this.
package mx.lorneno.android.exceptions;

public class ServiceUnavailableException extends Exception {

    public ServiceUnavailableException(String message) {
        super(message);
    }
}
