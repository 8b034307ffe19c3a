/*
 * Request body for a login, holding a username and password plus a device identifier and an
 * operating-system string. All four are plain strings with no checks.
 */
package mx.prinotor.sixtynite.controller.request;

public class LoginRequest extends Request {
    private String username;
    private String password;
    /**
     * Stored as given, with no format check here.
     */
    private String uuid;
    private String os;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
