/*
 * Holds one cancellation choice for a picker list: id, label and screen are fixed when it is
 * built, and only the selected flag can change afterwards, through setSelected.
 */
package mx.prinotor.sixtynite.map;

/**
 * A reason the user can pick when cancelling; screen says what follows ("feedback", "booking").
 */
public class CancelationReason {

    /**
     * Boxed, so a reason can carry a null id.
     */
    private Integer id;
    private String reason;
    private String screen;
    private boolean selected;

    public CancelationReason(Integer id, String reason, String screen, boolean selected) {
        this.id = id;
        this.reason = reason;
        this.screen = screen;
        this.selected = selected;
    }

    public Integer getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }

    public String getScreen() {
        return screen;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Flipping this never touches id, reason or screen.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
