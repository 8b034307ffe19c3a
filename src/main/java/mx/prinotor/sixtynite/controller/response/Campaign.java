/*
 * Campaign record with a numeric type and a numeric status, each paired with a display name, plus
 * currency, description, name and term strings. Every field has a plain getter and setter with no
 * checks.
 */
package mx.prinotor.sixtynite.controller.response;

public class Campaign {
    private Integer id;
    /**
     * campaignTypeId and campaignTypeName are set separately, and nothing keeps them in step; the
     * same holds for statusId and statusName.
     */
    private Integer campaignTypeId;
    private String campaignTypeName;
    /**
     * Held as a plain string, with no currency format enforced here.
     */
    private String currency;
    private String description;
    private String name;
    private Integer statusId;
    private String statusName;
    private String term;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCampaignTypeId() {
        return campaignTypeId;
    }

    public void setCampaignTypeId(Integer campaignTypeId) {
        this.campaignTypeId = campaignTypeId;
    }

    public String getCampaignTypeName() {
        return campaignTypeName;
    }

    public void setCampaignTypeName(String campaignTypeName) {
        this.campaignTypeName = campaignTypeName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }
}
