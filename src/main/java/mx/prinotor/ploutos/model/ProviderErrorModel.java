/*
 * Generic envelope whose single error field holds a provider-specific error body, such as
 * ConektaError.
 */
package mx.prinotor.ploutos.model;

/**
 * Wraps a provider's own error body.
 */
public class ProviderErrorModel<T> {

    private T error;

    public T getError() {
        return error;
    }

    public void setError(T error) {
        this.error = error;
    }
}
