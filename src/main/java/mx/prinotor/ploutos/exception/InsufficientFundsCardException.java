/*
 * PloutosException fixed at code 2468, produced from Openpay error 3003.
 */
package mx.prinotor.ploutos.exception;

public class InsufficientFundsCardException  extends PloutosException {

    public InsufficientFundsCardException(String message) {
        super(message, 2468);
    }
}
