/*
 * Ordered holder for the provider credentials loaded from configuration.
 */
package mx.prinotor.ploutos.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The providers' credentials in the order the resource lists them: Openpay first, Conekta second.
 */
public class CredentialListModel {

    /**
     * Never null, because it is created eagerly and is final. getCredentials hands out this live
     * list, and loadCredentials appends to it directly.
     */
    private final List<CredentialModel> credentials = new ArrayList<>();

    public List<CredentialModel> getCredentials() {
        return credentials;
    }
}
