/*
 * PloutosException fixed at code 2471, produced from Openpay error 3007.
 */
package mx.prinotor.ploutos.exception;

public class DeprecatedCardException  extends PloutosException {
    public DeprecatedCardException(String message) {
        super(message, 2471);
    }
}
