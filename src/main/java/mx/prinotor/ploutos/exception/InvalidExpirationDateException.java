/*
 * PloutosException fixed at code 2463, from Openpay 2005 or Conekta expiry errors.
 */
package mx.prinotor.ploutos.exception;

public class InvalidExpirationDateException extends PloutosException {

    public InvalidExpirationDateException(String message) {
        super(message, 2463);
    }
}
