// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (play-services-analytics).
// A plain stand-in: the builders collect what they are given; nothing is built or sent.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<>();
        private final List<Product> products = new ArrayList<>();
        private ProductAction productAction;

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setProductAction(ProductAction productAction) {
            this.productAction = productAction;
            return this;
        }

        public EventBuilder addProduct(Product product) {
            products.add(product);
            return this;
        }
    }

    public static class ScreenViewBuilder {

        private final Map<Product, String> impressions = new HashMap<>();

        /**
         * The real builder groups impressions by list name, so a product can sit in several lists;
         * this stub keys by product, so adding it under a second list replaces the first.
         */
        public ScreenViewBuilder addImpression(Product product, String impressionList) {
            impressions.put(product, impressionList);
            return this;
        }
    }
}
