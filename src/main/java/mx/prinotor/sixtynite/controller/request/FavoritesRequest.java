/*
 * Request body pairing a session with one property id. Unlike the token-based requests, it carries
 * no connection.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Session;

public class FavoritesRequest extends Request {
    private Session session;
    /**
     * Stays null until set, since a boxed Integer does not default to 0.
     */
    private Integer propertyId;

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Integer getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(Integer propertyId) {
        this.propertyId = propertyId;
    }
}
