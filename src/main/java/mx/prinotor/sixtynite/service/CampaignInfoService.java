/*
 * Fetches one campaign by id for the signed-in account and returns it in a CampaignInfoResult.
 * execute builds a CampaignInfoRequest from the id and the stored account's token, then sends it
 * through CampaignInfoController. It branches on the reply: an error object becomes an Error
 * holding its message, and otherwise a present campaign is copied with mapToCampaign. Only the
 * error object decides the branch.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.CampaignInfoController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.CampaignInfoRequest;
import mx.prinotor.sixtynite.controller.response.Campaign;
import mx.prinotor.sixtynite.controller.response.CampaignInfoResponse;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.result.CampaignInfoResult;

/**
 * Implementation of campaign info service.
 */
@SuppressWarnings("rawtypes")
public class CampaignInfoService extends ServiceTask {

	private Context context;
	private Integer campaignId;

	public CampaignInfoService(final Context context, final Integer campaignId) {
		this.context = context;
		this.campaignId = campaignId;
	}

	@Override
	protected Result execute() throws ServerCommunicationFailureException {

		// Get the WSDL
		String wsdl_location = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");
		
		CampaignInfoRequest request = new CampaignInfoRequest();
		request.setCampaignId(this.campaignId);
		
		// An account must be stored before this runs; a null account ends in a
		// NullPointerException.
		Account account = SessionManager.getAccount(this.context);
		Connection connection = new Connection();
		connection.setToken(account.getToken());
		request.setConnection(connection);
		
		
		CampaignInfoController controller = new CampaignInfoController(wsdl_location);
		
		CampaignInfoResponse response = controller.execute(request);
		CampaignInfoResult result = new CampaignInfoResult();
		if(response.getError() != null) {
			result.setError(new mx.prinotor.sixtynite.map.Error(response.getError().getMessage()));
		} else {
			// A reply with neither an error nor a campaign leaves the result with both unset.
			if(response.getCampaign() != null) {
				result.setCampaign(mapToCampaign(response.getCampaign()));
			} 
		}
		
		return result;
	}
	
	/**
	 * Builds a new Campaign of the same response type by copying nine fields one by one; any field
	 * not listed here stays at its default in the copy. The argument must not be null, which
	 * execute checks before calling.
	 */
	public Campaign mapToCampaign(Campaign campaignDto) {
		Campaign campaign = new Campaign();
		campaign.setId(campaignDto.getId());
		campaign.setCampaignTypeId(campaignDto.getCampaignTypeId());
		campaign.setCampaignTypeName(campaignDto.getCampaignTypeName());
		campaign.setCurrency(campaignDto.getCurrency());
		campaign.setDescription(campaignDto.getDescription());
		campaign.setName(campaignDto.getName());
		campaign.setStatusId(campaignDto.getStatusId());
		campaign.setStatusName(campaignDto.getStatusName());
		campaign.setTerm(campaignDto.getTerm());
		

		return campaign;
	}
}
