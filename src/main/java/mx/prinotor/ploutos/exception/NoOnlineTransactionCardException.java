/*
 * PloutosException fixed at code 2472, produced from Openpay error 3008.
 */
package mx.prinotor.ploutos.exception;

public class NoOnlineTransactionCardException  extends PloutosException {

    public NoOnlineTransactionCardException(String message) {
        super(message, 2472);
    }

}
