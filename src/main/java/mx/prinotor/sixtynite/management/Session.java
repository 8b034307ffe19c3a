/*
 * Keeps one token string, which is null until set; the class itself doesn't record which kind of
 * token it holds.
 */
package mx.prinotor.sixtynite.management;

/** Holds the token a call sends: the connection token or the account token. */
public class Session {
    private String connectionToken;

    public String getConnectionToken() {
        return connectionToken;
    }

    public void setConnectionToken(String connectionToken) {
        this.connectionToken = connectionToken;
    }
}
