package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Session;

/**
 * Holds an availability option id together with a Connection and a Session, all null until set.
 * Unlike the other request holders here it does not extend Request, so it cannot be passed where a
 * Request is expected.
 */
public class AvailabilityOptionRequest {

    private Connection connection;

    private Integer availabilityOptionId;

    private Session session;

    public AvailabilityOptionRequest() {

    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Integer getAvailabilityOptionId() {
        return availabilityOptionId;
    }

    public void setAvailabilityOptionId(Integer availabilityOptionId) {
        this.availabilityOptionId = availabilityOptionId;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
