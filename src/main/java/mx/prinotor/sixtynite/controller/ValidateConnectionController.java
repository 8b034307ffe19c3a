/*
 * Asks the server to validate a token by posting it to the "validateConnection" path through the
 * inherited execute, then parses the JSON body into a Response.
 */
package mx.prinotor.sixtynite.controller;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.response.Response;

public class ValidateConnectionController extends AbstractController {

    public ValidateConnectionController(String baseUrl) {
        super("validateConnection", baseUrl);
    }

    /**
     * Both a null body and malformed JSON end as ServerCommunicationFailureException, so callers
     * only handle one checked type.
     */
    public Response execute(String token) throws ServerCommunicationFailureException {
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("token", token);

        String jsonResponse = this.execute(parameterMap);



        if(jsonResponse == null) {
            throw new ServerCommunicationFailureException();
        } else {

            Gson gson = new Gson();
            try {
                return gson.fromJson(jsonResponse, Response.class);
            }catch (JsonSyntaxException e){
                throw new ServerCommunicationFailureException();
            }

        }

    }
}
