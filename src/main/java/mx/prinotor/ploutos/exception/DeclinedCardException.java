/*
 * PloutosException fixed at code 2465, produced from Openpay error 3001.
 */
package mx.prinotor.ploutos.exception;

public class DeclinedCardException  extends PloutosException {

    public DeclinedCardException(String message) {
        super(message, 2465);
    }
}
