/*
 * PloutosException fixed at code 2476, produced from Openpay error 3012.
 */
package mx.prinotor.ploutos.exception;

public class RequiredAuthorizationCardException extends PloutosException {

    public RequiredAuthorizationCardException(String message) {
        super(message, 2476);
    }
}
