/*
 * PloutosException fixed at code 2464, produced from Openpay error 1001.
 */
package mx.prinotor.ploutos.exception;

public class InvalidStructureCardException  extends PloutosException {

    public InvalidStructureCardException(String message) {
        super(message, 2464);
    }
}
