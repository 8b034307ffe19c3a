/*
 * Read-only coupon record identified by an id and a code. It also holds numeric type and status
 * codes, a value, and the id of the Campaign it belongs to.
 */
package mx.prinotor.sixtynite.controller.response;

public class Coupon {
    private Integer id;
    private String code;
    private String name;
    private String description;
    private Integer type;
    /**
     * A boxed Double, so a missing value reads as null rather than 0.
     */
    private Double value;
    private Integer status;
    private Integer campaignId;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public Double getValue() {
        return value;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getCampaignId() {
        return campaignId;
    }
}
