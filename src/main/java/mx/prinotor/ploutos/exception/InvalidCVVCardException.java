/*
 * PloutosException fixed at code 2461, from Openpay 2006/2009 or Conekta invalid_cvc.
 */
package mx.prinotor.ploutos.exception;

public class InvalidCVVCardException extends PloutosException {
    public InvalidCVVCardException(String message) {
        super(message, 2461);
    }
}
