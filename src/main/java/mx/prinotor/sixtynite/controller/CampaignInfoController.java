/*
 * Fetches information for one campaign. It posts the connection token and the campaign id through
 * the single-map execute and parses the JSON reply as CampaignInfoResponse.
 */
package mx.prinotor.sixtynite.controller;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.CampaignInfoRequest;
import mx.prinotor.sixtynite.controller.response.CampaignInfoResponse;

public class CampaignInfoController extends AbstractController {
	
	public CampaignInfoController(String wsdlLocation) {
		super("campaignInfo", wsdlLocation);
	}
	
	public CampaignInfoResponse execute(CampaignInfoRequest request)
		throws ServerCommunicationFailureException {	
		
		Log.v("CampaignInfoController", "CampaignInfoController execute::: "); 
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("token", request.getConnection().getToken());
		// A null campaign id throws NullPointerException on unboxing, before any network call.
		data.put("campaignId", Integer.toString(request.getCampaignId().intValue()));
		String response = execute(data);
		Gson gson = new Gson();
        return gson.fromJson(response, CampaignInfoResponse.class);
	}
}
