/*
 * Fetches one availability option by id and returns it in a LoadPropertyResult. The request
 * carries the connection token from session and, when a user session exists, that user's token as
 * well. The controller call runs synchronously inside execute. The result holds the option, an
 * error taken from the server, or a fixed error message when the server reports no error but sends
 * no option. The configured location is used unchanged and the thread policy is not touched.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.res.Resources;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.AvailabilityOptionController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.AvailabilityOptionRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.AvailabilityOptionResponse;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.service.result.LoadPropertyResult;

public class LoadPropertyService extends ServiceTask {

    private boolean exists;
    private Context mContext;
    /**
     * Id of the option to load, passed to the request as given.
     */
    private Integer availabilityOptionId;
    /**
     * Supplies the connection token and must be non-null.
     */
    private Session session;
    /**
     * Optional. A null value skips the user-session part of the request.
     */
    private Session userSession;

    public LoadPropertyService(Context context, Integer availabilityOptionId, Session session, Session userSession) {

        this.mContext= context;
        this.availabilityOptionId= availabilityOptionId;
        this.session= session;
        this.userSession= userSession;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {

        LoadPropertyResult availabilityOptionResult= new LoadPropertyResult();

        Resources resources= mContext.getResources();

        String wsdlLocation = ConfigParameter.getParameterValue(resources, "wsdl_location");

        AvailabilityOptionController availabilityOptionController= new AvailabilityOptionController(wsdlLocation);

        AvailabilityOptionRequest availabilityOptionRequest= new AvailabilityOptionRequest();
        Connection connection= new Connection();
        connection.setToken(session.getConnectionToken());
        availabilityOptionRequest.setConnection(connection);
        availabilityOptionRequest.setAvailabilityOptionId(availabilityOptionId);

        if(userSession != null) {
            // This local Session is the response-model type, and it shadows the session field
            // within the block.
            mx.prinotor.sixtynite.controller.response.Session session = new mx.prinotor.sixtynite.controller.response.Session();
            session.setToken(userSession.getConnectionToken());
            availabilityOptionRequest.setSession(session);
        }
        
        AvailabilityOptionResponse availabilityOptionResponse= availabilityOptionController.execute(availabilityOptionRequest);

        if(availabilityOptionResponse.getError() == null) {

            AvailabilityOption availabilityOption = availabilityOptionResponse.getAvailabilityOption();
            // A response with neither an error nor an option is still treated as a failure.
            // Callers therefore always get either an option or an error.
            if( availabilityOption != null){

                availabilityOptionResult.setAvailabilityOption(availabilityOption);

            }else{
                mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error("Error en disponibilidad.");
                availabilityOptionResult.setError(error);
            }
        }else{
            mx.prinotor.sixtynite.map.Error error= new mx.prinotor.sixtynite.map.Error(availabilityOptionResponse.getError().getMessage());
            availabilityOptionResult.setError(error);
        }

        return availabilityOptionResult;
    }


}
