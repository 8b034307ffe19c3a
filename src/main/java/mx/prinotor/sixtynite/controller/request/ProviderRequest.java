/*
 * Request body pairing a connection token holder with a country code string.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class ProviderRequest extends Request {
    private Connection connection;
    private String countryCode;

    public Connection getConnection() {
        return connection;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
