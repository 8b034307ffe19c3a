/*
 * PloutosException fixed at code 2470, produced from Openpay error 3005.
 */
package mx.prinotor.ploutos.exception;

public class SuspectedFraudCardException  extends PloutosException {
    public SuspectedFraudCardException(String message) {
        super(message, 2470);
    }
}
