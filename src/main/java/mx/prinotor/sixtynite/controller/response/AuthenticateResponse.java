/*
 * Result of authentication: an email, first and last names, and a Session of the same type that
 * AvailabilityRequest and FavoritesRequest carry.
 */
package mx.prinotor.sixtynite.controller.response;

public class AuthenticateResponse extends Response {
    private String email;
    private String firstName;
    private String lastName;
    private Session session;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Session getSession() {
        return session;
    }
}
