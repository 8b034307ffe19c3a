/*
 * Assigns a membership to the user from a membership code. It sends the code as a body parameter
 * and the connection token as the x-token header through the two-map execute, which posts with
 * executePostJson, then parses the reply as MembershipAssignResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.MembershipAssignResponse;
import mx.prinotor.sixtynite.management.Session;

/**
 * Controlador para asignar una membresia al usuario, por medio del codigo de membresia
 */
public class MembershipAssignController extends AbstractController {

    public MembershipAssignController(String wsdlLocation) {
        super("membership/assign", wsdlLocation);
    }

    public MembershipAssignResponse execute(Session session, String membershipCode) throws ServerCommunicationFailureException {
        Log.v("membership/assign", "membership/assign execute::: ");

        HashMap<String, String> postParameter = new HashMap<String, String>();
        // The code is passed through unchanged, with no trimming or null check.
        postParameter.put("membershipCode", membershipCode);

        HashMap<String, String> headerParameters = new HashMap<String, String>();
        headerParameters.put("x-token", session.getConnectionToken());

        String response = execute(headerParameters, postParameter);

        Gson gson = new Gson();
        // This is null when the body is null or empty.
        return gson.fromJson(response, MembershipAssignResponse.class);
    }

}
