package mx.prinotor.sixtynite.controller.exception;

/**
 * Every time our API fails to communicate with the server this exception should be thrown.
 */
public class ServerCommunicationFailureException extends ErosSystemException {

    public ServerCommunicationFailureException() {
        super("Unable to communicate with the server.");
    }

    /**
     * Keeps only e's message, not e itself as the cause; e must not be null.
     */
    public ServerCommunicationFailureException(Exception e) {
        super(e.getMessage());
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
