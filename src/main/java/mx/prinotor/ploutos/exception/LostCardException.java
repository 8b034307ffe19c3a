/*
 * PloutosException fixed at code 2473, produced from Openpay error 3009.
 */
package mx.prinotor.ploutos.exception;

public class LostCardException  extends PloutosException {

    public LostCardException(String message) {
        super(message, 2473);
    }
}
