/*
 * Result that carries a Properties object and a version number; version can be set here but has no
 * getter in this class.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.map.Properties;

public class PropertiesResult extends Result {

    private Properties properties;
    private Integer version;

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
