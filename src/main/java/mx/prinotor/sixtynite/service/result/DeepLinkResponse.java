/*
 * Models the deep-link validator's reply for Gson with read-only nested types; no setters, so
 * Gson's field writes are the only way values arrive.
 */
package mx.prinotor.sixtynite.service.result;

import java.util.List;

/**
 * The deep-link validator's answer (Gson): {success, deeplink{type, params[{name, value}]}}.
 */
public class DeepLinkResponse {

    private boolean success;
    private Data deeplink;

    public boolean isSuccess() {
        return success;
    }

    public Data getDeeplink() {
        return deeplink;
    }

    public static class Data {

        private String type;
        /**
         * Returned as it is, so it is null when the reply has no params.
         */
        private List<Param> params;

        public String getType() {
            return type;
        }

        public List<Param> getParams() {
            return params;
        }

        public static class Param {

            private String name;
            /**
             * Read as an Integer, so a param holds a whole number or null.
             */
            private Integer value;

            public String getName() {
                return name;
            }

            public Integer getValue() {
                return value;
            }
        }
    }
}
