/*
 * A photo held as a prefix and suffix pair of strings, with a primary flag that defaults to false.
 */
package mx.prinotor.sixtynite.controller.response;

public class Photo {
    private String prefix;
    private String suffix;
    private boolean primary;

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean isPrimary() {
        return primary;
    }
}
