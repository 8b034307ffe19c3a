/*
 * PloutosException fixed at code 2462, from Openpay 2004 or two Conekta codes.
 */
package mx.prinotor.ploutos.exception;

public class InvalidNumberCardException extends PloutosException {

    public InvalidNumberCardException(String message) {
        super(message, 2462);
    }
}
