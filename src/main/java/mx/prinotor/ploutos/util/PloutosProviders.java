/*
 * Lists the payment providers, each with a numeric id and a display name. A map built once when
 * the class loads turns an id back into its constant.
 */
package mx.prinotor.ploutos.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Providers supported on this integration
 */
public enum PloutosProviders {
    OPENPAY(1, "OPENPAY"),
    CONEKTA(2, "CONEKTA");
    private final static Map<Integer, PloutosProviders> byId = new HashMap<>();

    static {
        for (PloutosProviders e : PloutosProviders.values()) {
            // put returns the previous value for a key, so a repeated id stops class loading
            // instead of quietly replacing the earlier constant.
            if (byId.put(e.getId(), e) != null) {
                throw new IllegalArgumentException("Duplicate id: " + e.getId());
            }
        }
    }

    private Integer id;
    private String name;

    PloutosProviders(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns null for any id that has no constant, null included.
     */
    public static PloutosProviders getById(Integer id) {
        return byId.get(id);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
