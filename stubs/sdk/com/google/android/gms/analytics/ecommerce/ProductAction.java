// Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.ProductAction: holds the
// action's fields for a hit that is never sent.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {

    private final String action;
    private int checkoutStep;
    private String checkoutOptions;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setCheckoutStep(int checkoutStep) {
        this.checkoutStep = checkoutStep;
        return this;
    }

    public ProductAction setCheckoutOptions(String checkoutOptions) {
        this.checkoutOptions = checkoutOptions;
        return this;
    }
}
