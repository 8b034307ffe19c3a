/*
 * PloutosException fixed at code 2466, produced from Openpay error 2002.
 */
package mx.prinotor.ploutos.exception;

public class AlreadyExistsCardException extends PloutosException {

    public AlreadyExistsCardException(String message) {
        super(message, 2466);
    }
}
