/*
 * Finds the five category views, tags each with its category id and toggles it on click. It
 * repaints every button's alpha after each change and tells the listener which id was touched.
 * enable, disable and defaultBtnSelected change the state and repaint without calling the
 * listener.
 */
package mx.prinotor.sixtynite.util;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The five category toggles of the discover screen (views btnCategory1..btnCategory5, category
 * ids 1..5). A touch flips one toggle and tells the listener; disable() clears the choice.
 */
public class CategoriesControl {

    /**
     * Filled in order 1 to 5, so index plus one equals each button's tag.
     */
    private List<View> buttons = new ArrayList<View>();
    /**
     * Starts false, so before enable() unselected buttons paint at 0.3.
     */
    private boolean enabled;
    private OnTouchListener onTouchListener;

    public CategoriesControl(Activity activity) {
        // The activity's layout must already hold all five views; a missing one makes findViewById
        // return null and setTag fail.
        for (int i = 1; i <= 5; i++) {
            // The ids are looked up by name, like the category strings and colours.
            View button = activity.findViewById(activity.getResources().getIdentifier("btnCategory" + i, "id", activity.getPackageName()));
            // The tag is the category id that onClick and getButtonsSelected read back.
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles whether or not the control is enabled; enabled only changes how
                    // unselected buttons are painted.
                    v.setSelected(!v.isSelected());
                    paint();
                    // Called after the toggle and repaint, so the listener can call
                    // getButtonsSelected to see the whole new choice.
                    if (onTouchListener != null)
                        onTouchListener.onTouch((Integer) v.getTag());
                }
            });
            buttons.add(button);
        }
        paint();
    }

    public void enable() {
        enabled = true;
        paint();
    }

    /**
     * Clears every selection without telling the listener.
     */
    public void disable() {
        enabled = false;
        for (View button : buttons)
            button.setSelected(false);
        paint();
    }

    /**
     * All five categories.
     */
    public void defaultBtnSelected() {
        // Selects all five without notifying the listener.
        for (View button : buttons)
            button.setSelected(true);
        paint();
    }

    /**
     * Ids come out in button order, e.g. buttons 2 and 4 selected gives [2, 4]; none selected
     * gives an empty list.
     */
    public List<Integer> getButtonsSelected() {
        List<Integer> selected = new ArrayList<Integer>();
        for (View button : buttons) {
            if (button.isSelected())
                selected.add((Integer) button.getTag());
        }
        return selected;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    /**
     * Selected buttons get alpha 1; unselected ones 0.6 when enabled, 0.3 when not.
     */
    private void paint() {
        for (View button : buttons)
            button.setAlpha(button.isSelected() ? 1f : (enabled ? 0.6f : 0.3f));
    }

    public interface OnTouchListener {
        void onTouch(int categoryId);
    }
}
