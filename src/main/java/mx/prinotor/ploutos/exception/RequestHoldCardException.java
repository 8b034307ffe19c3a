/*
 * PloutosException fixed at code 2475, produced from Openpay error 3011.
 */
package mx.prinotor.ploutos.exception;

public class RequestHoldCardException extends PloutosException {

    public RequestHoldCardException(String message) {
        super(message, 2475);
    }
}
