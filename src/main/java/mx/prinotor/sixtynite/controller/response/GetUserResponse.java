/*
 * Response wrapping a single User, read through one getter.
 */
package mx.prinotor.sixtynite.controller.response;

public class GetUserResponse extends Response {
    private User user;

    public User getUser() {
        return user;
    }
}
