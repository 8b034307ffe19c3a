/*
 * A single reason with its id, its text and a screen string, all read-only.
 */
package mx.prinotor.sixtynite.controller.response;

public class CancelationReasons {
    private Integer id;
    private String reason;
    private String screen;

    public Integer getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public String getScreen() {
        return screen;
    }
}
