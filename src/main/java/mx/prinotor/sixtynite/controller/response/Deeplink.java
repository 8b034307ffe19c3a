/*
 * Wraps a single URL string, exposed read-only.
 */
package mx.prinotor.sixtynite.controller.response;

public class Deeplink {
    private String url;

    public String getUrl() {
        return url;
    }
}
