/*
 * PloutosException fixed at code 2469, produced from Openpay error 3004.
 */
package mx.prinotor.ploutos.exception;

public class StolenCardException extends PloutosException {

    public StolenCardException(String message) {
        super(message, 2469);
    }
}
