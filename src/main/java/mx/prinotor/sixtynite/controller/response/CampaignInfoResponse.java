/*
 * Response carrying a single Campaign record, read through one getter.
 */
package mx.prinotor.sixtynite.controller.response;

public class CampaignInfoResponse extends Response {
    private Campaign campaign;

    public Campaign getCampaign() {
        return campaign;
    }
}
