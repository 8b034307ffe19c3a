/*
 * PloutosException fixed at code 2467, from Openpay 3002 or Conekta expired_card.
 */
package mx.prinotor.ploutos.exception;

public class ExpiredCardException extends PloutosException {

    public ExpiredCardException(String message) {
        super(message, 2467);
    }
}
