/*
 * Request body for authentication that combines the connection token holder, an email and an
 * authentication type code.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class AuthenticateRequest extends Request {
    private Connection connection;
    private String email;
    /**
     * A boxed Integer, so it stays null until set instead of defaulting to 0.
     */
    private Integer authenticationType;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getAuthenticationType() {
        return authenticationType;
    }

    public void setAuthenticationType(Integer authenticationType) {
        this.authenticationType = authenticationType;
    }
}
