/*
 * Shows a three-step reservation progress bar (sign up, reserve, check in) inside this frame.
 * Construction inflates the layout, colors the bar and sets the step labels. Callers then advance
 * it with paymentActivity or checkIn.
 */
package mx.prinotor.sixtynite.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.kofigyan.stateprogressbar.StateProgressBar;

import mx.prinotor.sixtynite.R;

public class ReservationProgressCmp extends FrameLayout {

    private StateProgressBar stateProgressBar;
    private Context context;

    public ReservationProgressCmp(Context context) {
        super(context);
        initCmp(context);
    }

    public ReservationProgressCmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCmp(context,attrs);
    }

    public ReservationProgressCmp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCmp(context,attrs);
    }

    /**
     * attrs are ignored, so every constructor ends in the same setup.
     */
    private void initCmp(Context context, AttributeSet attrs) {
        initCmp(context);
    }

    private void initCmp(Context context) {
        // Labels are in step order, from index 0 for step one to index 2 for step three.
        String[] descriptionData = {"Regístrate", "Reserva", "Check In"};
        View.inflate(context, R.layout.cmp_reservation_progress, this);
        this.context = context;
        stateProgressBar = (StateProgressBar)findViewById(R.id.progress_bar);
        stateProgressBar.setBackgroundColor(context.getResources().getColor(R.color.circle_back));
        stateProgressBar.setCurrentStateDescriptionColor(context.getResources().getColor(R.color.circle_shape));
        stateProgressBar.setStateDescriptionData(descriptionData);
    }

    /**
     * Marks step two, reserve, as current.
     */
    public void paymentActivity(){
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);
    }

    /**
     * Marks step three as current. Neither method checks the current step, so calling checkIn and
     * then paymentActivity moves the bar back to two.
     */
    public void checkIn(){
        stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.THREE);
    }
}
