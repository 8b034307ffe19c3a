/*
 * Request body for paying a membership by card. It holds the customer's name and email, the
 * membership type, a card id, a card token, the provider id and a session device id. Every number
 * is a boxed Integer, so any of them can remain null.
 */
package mx.prinotor.sixtynite.controller.request;

public class MembershipPaymentCardRequest extends Request {
    private String customerName;
    private String customerEmail;
    private Integer membershipType;
    /**
     * An integer card id, held apart from the string token in cardToken.
     */
    private Integer cardId;
    private String cardToken;
    private Integer providerId;
    /**
     * A plain string with no link to the connection or session objects that other requests carry.
     */
    private String sessionDeviceId;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public Integer getMembershipType() {
        return membershipType;
    }

    public void setMembershipType(Integer membershipType) {
        this.membershipType = membershipType;
    }

    public Integer getCardId() {
        return cardId;
    }

    public void setCardId(Integer cardId) {
        this.cardId = cardId;
    }

    public String getCardToken() {
        return cardToken;
    }

    public Integer getProviderId() {
        return providerId;
    }

    public void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    public String getSessionDeviceId() {
        return sessionDeviceId;
    }

    public void setSessionDeviceId(String sessionDeviceId) {
        this.sessionDeviceId = sessionDeviceId;
    }
}
