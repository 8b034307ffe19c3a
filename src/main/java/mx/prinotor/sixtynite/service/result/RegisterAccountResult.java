/*
 * Result of account registration: the session and email can be read back, while first and last
 * name are write-only here. Each field stays null until its setter runs.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Session;

public class RegisterAccountResult extends Result {

    private Session session;
    private String email;
    private String firstName;
    private String lastName;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
