/*
 * A list of name/value string pairs; finding a parameter means scanning params for its name.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.List;

public class Resource {
    private List<ResourceParam> params;

    public List<ResourceParam> getParams() {
        return params;
    }

    /**
     * Each pair is read-only here.
     */
    public static class ResourceParam {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
