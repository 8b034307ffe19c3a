/*
 * Result subclass carrying a request id and a validation flag, both filled through plain setters.
 */
package mx.prinotor.sixtynite.service.result;

import mx.prinotor.sixtynite.asynctask.result.Result;

public class RegisterPhoneNumberResult extends Result{

    private String requestId;
    /**
     * Java defaults this to false, so a result whose setter is never called reads as not needing
     * validation.
     */
    private boolean requiresValidation;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean isRequiresValidation() {
        return requiresValidation;
    }

    public void setRequiresValidation(boolean requiresValidation) {
        this.requiresValidation = requiresValidation;
    }
}
