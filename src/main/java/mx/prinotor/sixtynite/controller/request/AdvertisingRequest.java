/*
 * Mutable holder pairing a Connection with a section number. It is built empty and filled through
 * setters, and no field is checked, so each stays null until set.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class AdvertisingRequest extends Request {

    private Connection connection;

    private Integer section;

    public AdvertisingRequest() {

    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Integer getSection() {
        return section;
    }

    public void setSection(Integer section) {
        this.section = section;
    }
}
