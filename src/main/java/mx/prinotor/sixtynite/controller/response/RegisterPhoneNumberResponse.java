/*
 * Response subtype returning a requestId string and a requiresValidation flag; the flag is a
 * primitive boolean, so it reads false until set.
 */
package mx.prinotor.sixtynite.controller.response;

public class RegisterPhoneNumberResponse extends Response {
  private String requestId;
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
