/*
 * Downloads the server's property catalogue with the anonymous connection token and reduces each
 * entry to id, name and coordinates. On success the response version is stored on the result both
 * directly and inside the mapped Properties object; on failure only the server's error message is
 * returned.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.PropertiesController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.PropertiesResponse;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Properties;
import mx.prinotor.sixtynite.service.result.PropertiesResult;

public class PropertiesService extends ServiceTask {

    private Context mContext;
    private Session session;

    public PropertiesService(Context context, Session session){
        this.mContext = context;
        this.session = session;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        String wsdl = ConfigParameter.getParameterValue(mContext.getResources(), "wsdl_location");
        PropertiesController propertiesController = new PropertiesController(wsdl);
        Connection connection = new Connection();
        connection.setToken(session.getConnectionToken());
        PropertiesResponse response = propertiesController.execute(connection);
        PropertiesResult result = new PropertiesResult();
        if(response.getSuccess()){
            result.setVersion(response.getVersion());
            result.setProperties(mapToProperties(response));
            return result;
        }else {
            // The error message comes from response.getError(), so an unsuccessful response is
            // expected to carry an error object.
            result.setError(new mx.prinotor.sixtynite.map.Error(response.getError().getMessage()));
            return result;
        }
    }

    /**
     * Builds the catalogue container; a null property list yields an empty container that still
     * carries the version.
     */
    private Properties mapToProperties(PropertiesResponse response){
        Properties properties = new Properties();
        properties.setVersion(Integer.valueOf(response.getVersion()));
        if(response.getProperties() != null){
            for(Property p : response.getProperties()){
                mx.prinotor.sixtynite.map.Property propertyM = mapToProperty(p);
                properties.getListProperties().add(propertyM);
            }
        }
        return properties;
    }

    /**
     * Only id, name, latitude and longitude are copied; every other field keeps whatever the
     * no-argument constructor leaves in it.
     */
    private mx.prinotor.sixtynite.map.Property mapToProperty(Property property){
        mx.prinotor.sixtynite.map.Property propertyM = new mx.prinotor.sixtynite.map.Property();
        propertyM.setId(property.getId());
        propertyM.setName(property.getName());
        propertyM.setLatitude(property.getLatitude());
        propertyM.setLongitude(property.getLongitude());
        return propertyM;
    }
}
