/*
 * Carries what is needed to register a card: a card token string, a provider id, a session device
 * id and a Connection. The getters return exactly what was set, and each field is null until then.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class RegisterCardRequest extends Request {

    private Connection connection;

    /**
     * Kept as the plain string given to the setter, with no format check here.
     */
    private String cardToken;

    private Integer providerId;

    private String sessionDeviceId;

    public RegisterCardRequest() {

    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public String getSessionDeviceId() {
        return sessionDeviceId;
    }

    public void setSessionDeviceId(String sessionDeviceId) {
        this.sessionDeviceId = sessionDeviceId;
    }
}
