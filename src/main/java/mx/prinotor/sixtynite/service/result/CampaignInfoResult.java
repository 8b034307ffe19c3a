/*
 * Result that carries one Campaign from a task to its caller; the campaign stays null until
 * setCampaign runs.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Campaign;

public class CampaignInfoResult extends Result {

    private Campaign campaign;

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }
}
