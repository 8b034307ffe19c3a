/*
 * Request body asking for one campaign by its id, alongside the connection token holder.
 */
package mx.prinotor.sixtynite.controller.request;

import mx.prinotor.sixtynite.controller.response.Connection;

public class CampaignInfoRequest extends Request {
    private Connection connection;
    /**
     * A boxed Integer, so it stays null until set instead of defaulting to 0.
     */
    private Integer campaignId;

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public Integer getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(Integer campaignId) {
        this.campaignId = campaignId;
    }
}
