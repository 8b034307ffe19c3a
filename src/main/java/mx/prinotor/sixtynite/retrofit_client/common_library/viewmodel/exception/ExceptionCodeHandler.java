/*
 * Maps numeric error codes to fixed Spanish messages shown to the user about pairing and entered
 * codes. getMessage compares plain ints in one switch and returns an empty string, never null, for
 * any code without a case.
 */
package mx.prinotor.sixtynite.retrofit_client.common_library.viewmodel.exception;

public class ExceptionCodeHandler {

    /**
     * HTTP statuses and application codes share the same switch, so all values must stay distinct
     * or the case labels won't compile.
     */
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int NOT_FOUND = 404;
    private static final int CONNECTION_NULL = 2002;
    private static final int INVALID_CLIENT_CONNECTION = 2003;

    private static final int CODE_NOT_FOUND = 65400;
    private static final int CODE_USED = 65401;
    private static final int CODE_EXPIRED = 65402;

    private static final int CONNECTION_NOT_ESTABLISHED = 64400;
    private static final int CONNECTION_REFUSED = 64401;
    private static final int CONNECTION_EXPIRED = 64402;

    private static final int SESSION_NOT_ESTABLISHED = 67400;
    private static final int SESSION_EXPIRED = 67401;
    private static final int SESSION_REFUSED = 67402;

    private static final int SLOT_NOT_FOUND = 66400;

    /**
     * Example: getMessage(65402) returns the expired-code text, while getMessage(200) falls to
     * default and returns "".
     */
    public final String getMessage(int code) {
        String message = "";
        switch (code) {
            case NOT_FOUND:
                message = "Ocurrió un error al emparejar, solicita ayuda al cuerpo técnico.";
                break;

            // 500, 2002 and 2003 fall through to one shared "try again" message.
            case INTERNAL_SERVER_ERROR:
            case CONNECTION_NULL:
            case INVALID_CLIENT_CONNECTION:
                message = "Ocurrió un error al emparejar, por favor intenta de nuevo.";
                break;

            case CONNECTION_NOT_ESTABLISHED:
                message = "Emparejamiento no establecido, intenta de nuevo.";
                break;

            case CODE_NOT_FOUND:
                message = "El código ingresado no es correcto, verifícalos e intenta de nuevo.";
                break;

            case CODE_USED:
                message = "Emparejamiento no establecido, verifíca el código e intenta de nuevo.";
                break;

            case CODE_EXPIRED:
                message = "El código ingresado expiró, solicita uno nuevo e intenta de nuevo.";
                break;

            default:
                message = "";
                break;
        }

        return message;
    }
}
