/*
 * Holds one provider error as five plain strings, each filled through its own setter. getCode
 * gives callers the provider's error code to branch on.
 */
package mx.prinotor.ploutos.model;

/**
 * An error body answered by Conekta instead of a token.
 */
public class ConektaError {

    private String code;
    private String message;
    private String messageToPurchaser;
    private String param;
    private String type;

    public String getCode() {
        // Returns the code exactly as it was set, or null when none was set.
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageToPurchaser(String messageToPurchaser) {
        this.messageToPurchaser = messageToPurchaser;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setType(String type) {
        this.type = type;
    }
}
