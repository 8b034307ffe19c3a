/*
 * Base of the reply classes, which add their payload fields on top of it.
 */
package mx.prinotor.sixtynite.controller.response;

/** Envelope of every server reply: success flag, error when it failed, connection (login only). */
public class Response {
    /**
     * A boxed Boolean, so a missing flag is null and unboxing it throws.
     */
    private Boolean success;
    private Error error;
    private Connection connection;

    public Boolean getSuccess() {
        return success;
    }

    public Error getError() {
        return error;
    }

    public Connection getConnection() {
        return connection;
    }
}
