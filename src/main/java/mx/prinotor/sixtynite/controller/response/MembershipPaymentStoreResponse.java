/*
 * Response to a membership payment, holding the membership, a phone number and a nested list of
 * references. Each ProviderReference pairs a provider id with a reference string and a barcode
 * URL, so one payment can carry references from several providers.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class MembershipPaymentStoreResponse extends Response {
    private Membership membership;
    private ProviderReferences providerReferences;
    private PhoneNumber phoneNumber;

    public Membership getMembership() {
        return membership;
    }

    public ProviderReferences getProviderReferences() {
        return providerReferences;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public static class ProviderReferences {
        private List<ProviderReference> references;

        public List<ProviderReference> getReferences() {
            return references;
        }

        /**
         * A nested static class, reached as
         * MembershipPaymentStoreResponse.ProviderReferences.ProviderReference.
         */
        public static class ProviderReference {
            private Integer providerId;
            private String barcodeUrl;
            private String reference;

            public Integer getProviderId() {
                return providerId;
            }

            public String getBarcodeUrl() {
                return barcodeUrl;
            }

            public String getReference() {
                return reference;
            }
        }
    }
}
