/*
 * PloutosException fixed at code 2474, produced from Openpay error 3010.
 */
package mx.prinotor.ploutos.exception;

public class RestrictedCardException extends PloutosException {

    public RestrictedCardException(String message) {
        super(message, 2474);
    }
}
