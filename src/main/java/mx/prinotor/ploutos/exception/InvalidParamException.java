package mx.prinotor.ploutos.exception;

/**
 * Carries code 2460. The argument is a parameter name: "card" gives "The param card is invalid!".
 */
public class InvalidParamException extends PloutosException {

    /**
     * Constructor es extend de Exeception
     *
     * @param message
     */
    public InvalidParamException(String message) {
        super(String.format("The param %s is invalid!", message), 2460);
    }
}
