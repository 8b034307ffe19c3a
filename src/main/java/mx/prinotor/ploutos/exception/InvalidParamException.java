package mx.prinotor.ploutos.exception;

/**
 * Carries code 2460. The argument is a parameter name: "card" gives "The param card is invalid!".
 */
public class InvalidParamException extends PloutosException {

    /**
     * Constructor es extend de Exeception
     *
     * @param paramName the name of the invalid parameter
     */
    public InvalidParamException(String paramName) {
        super(String.format("The param %s is invalid!", paramName), 2460);
    }
}
