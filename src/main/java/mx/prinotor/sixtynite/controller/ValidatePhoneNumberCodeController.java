package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.ValidatePhoneNumberCodeRequest;
import mx.prinotor.sixtynite.controller.response.Response;
import mx.prinotor.sixtynite.management.Session;

public class ValidatePhoneNumberCodeController extends AbstractController {

    public ValidatePhoneNumberCodeController(String baseUrl) {
        super("user/phone-number/verify", baseUrl);
    }

    /**
     * Both session and request must be non-null, since both are dereferenced before anything is
     * sent.
     */
    public Response execute(Session session, ValidatePhoneNumberCodeRequest request) throws ServerCommunicationFailureException {
        Log.v("user","user execute::: ");
        HashMap<String, String> header = new HashMap<>();
        // The connection token goes in the x-token header, while the request id and code go as
        // ordinary parameters.
        header.put("x-token", session.getConnectionToken());

        Gson gson = new Gson();
        HashMap<String, String> parameterMap = new HashMap<>();
        parameterMap.put("requestId", request.getRequestId());
        parameterMap.put("code", request.getCode());

        String jsonResponse = this.execute(header, parameterMap);
        // A null body from the base execute is a failed exchange, as in ValidateConnectionController.
        if (jsonResponse == null)
            throw new ServerCommunicationFailureException();

        return gson.fromJson(jsonResponse, Response.class);
    }
}
