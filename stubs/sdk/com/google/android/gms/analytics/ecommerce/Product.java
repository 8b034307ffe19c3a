// Stand-in for Google Analytics' com.google.android.gms.analytics.ecommerce.Product: holds the
// product's fields for a hit that is never sent.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Chained setters only store each value in a map; nothing here reads them back.
 */
public class Product {

    private final Map<String, Object> fields = new HashMap<>();

    public Product setId(String id) {
        fields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        fields.put("name", name);
        return this;
    }

    public Product setCategory(String category) {
        fields.put("category", category);
        return this;
    }

    public Product setPrice(double price) {
        fields.put("price", price);
        return this;
    }

    public Product setQuantity(int quantity) {
        fields.put("quantity", quantity);
        return this;
    }

    public Product setVariant(String variant) {
        fields.put("variant", variant);
        return this;
    }
}
