/*
 * Holder for the token string that requests send as their connection.
 */
package mx.prinotor.sixtynite.controller.response;

public class Connection {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
