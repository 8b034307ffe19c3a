/*
 * Runs a distance-options panel in the hosting Activity. It finds the views by id, lets the user
 * pick a search distance of 5, 10 or 15 by touching the track or swiping the knob, and saves the
 * pick to shared preferences when the apply button is pressed. positionDistance holds the current
 * pick and initDistance the saved baseline; each touch enables apply only if they differ.
 * toogleOptions shows or hides the panel and its backdrop, reloads the saved value on each
 * animated show so that an unapplied pick is dropped, and reports the new visibility to an
 * optional listener. The nested TouchListener turns a horizontal drag of the knob into a step of
 * +1, -1 or 0.
 */
package mx.prinotor.sixtynite.util;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import mx.prinotor.sixtynite.R;

public class OptionsController{

    private ViewGroup optionsView;
    /**
     * Backdrop shown with the panel; tapping it closes the panel.
     */
    private View optionsViewFade;
    private View rlDistanceContainer;
    private View fabDistance;
    private TextView tvDistance;
    private View rlChangeDistance;
    private View rlCloseOptions;

    private boolean visible;
    private final Interpolator interpolador;

    private Context context;
    /**
     * Current pick shown on the knob; the swipe path keeps it within 5..15.
     */
    private int positionDistance;
    /**
     * Value last loaded from or written to preferences, used to decide whether apply has anything
     * to save.
     */
    private int initDistance;
    /**
     * Matches the apply button's colour state; apply clicks do nothing while it is false.
     */
    private boolean enableApplyChange;

    private OnToogleViewListener onToogleViewListener;
    private OnChangeDistanceListener onChangeDistanceListener;

    public interface OnToogleViewListener{
        void onToogle(boolean visible);
    }

    public interface OnChangeDistanceListener{
        void onChange(int positionDistance);
    }

    /**
     * The context must be the Activity whose layout holds these ids, because it is cast and
     * searched directly.
     */
    public OptionsController(Context context){
        this.context = context;
        Activity activity = (Activity) context;
        optionsView         = (ViewGroup) activity.findViewById(R.id.llOptionController);
        optionsViewFade     = activity.findViewById(R.id.llOptionControllerFade);
        rlDistanceContainer = activity.findViewById(R.id.rlDistanceContainer);
        fabDistance         = activity.findViewById(R.id.fabDistance);
        tvDistance          = (TextView) fabDistance.findViewById(R.id.tvDistance);

        // Returning false turns down the drag, so the knob gets no further events for it.
        fabDistance.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent event) {
                return false;
            }
        });

        // A long press starts a system drag carrying only a shadow of the knob and no data.
        fabDistance.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                v.startDrag(null, myShadow, null, 0);
                return true;
            }
        });

        // TouchListener reports +1 or -1 per swipe and 0 for a tap. That is scaled to ±5 and
        // applied only if the result stays within 5..15. For example, at 15 a swipe to the right
        // is ignored.
        fabDistance.setOnTouchListener(new TouchListener(new OnChangeDistanceListener() {
            @Override
            public void onChange(int step) {
                step = step * 5;
                if (positionDistance + step >= 5 && positionDistance + step <= 15){
                    positionDistance = positionDistance + step;
                    moveFabDistance(positionDistance);
                    // Checked after every accepted step, so swiping back to the saved value greys
                    // out apply again.
                    setEnableApplyChangesBtn(positionDistance != initDistance);
                }
            }
        }));

        // These two are looked up inside the panel, not across the whole Activity.
        rlChangeDistance    = optionsView.findViewById(R.id.rlChangeDistance);
        rlCloseOptions      = optionsView.findViewById(R.id.rlCloseOptions);

        interpolador = new FastOutSlowInInterpolator();
        // The panel starts hidden, which matches visible = false below.
        optionsView.setVisibility(View.GONE);
        optionsViewFade.setVisibility(View.GONE);
        visible = false;

        rlDistanceContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Map the touch position to one of three segments (5, 10 or 15)
                positionDistance = ((int) ((event.getRawX() - 60) / (v.getMeasuredWidth() / 3)) + 1) * 5;
                moveFabDistance(positionDistance);
                setEnableApplyChangesBtn(positionDistance != initDistance);
                return false;
            }
        });

        rlChangeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply clicks are ignored until a touch has changed the pick.
                if (enableApplyChange){
                    // Runs the toggle first, so the panel closes whether or not anything needs
                    // saving.
                    toogleOptions();

                    if (positionDistance != initDistance){
                        // Uses the same file and key that init reads; commit writes synchronously
                        // before the listener is told.
                        SharedPreferences sharedPref = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
                        SharedPreferences.Editor e = sharedPref.edit();
                        e.putInt("searchRatio", positionDistance);
                        e.commit();
                        // The applied value becomes the new baseline, so reopening the panel shows
                        // it.
                        initDistance = positionDistance;
                        if (onChangeDistanceListener != null){
                            onChangeDistanceListener.onChange(positionDistance);
                        }

                    }
                }
            }
        });

        rlCloseOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleOptions();
            }
        });

        optionsViewFade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toogleOptions();
            }
        });

        // Runs after the views are looked up, because it moves the knob and recolours the apply
        // button.
        init();
    }

    /**
     * Loads the saved distance, or 10 when none is stored, into both the pick and the baseline,
     * and disables apply.
     */
    private void init(){
        SharedPreferences sharedPref = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        initDistance = positionDistance = sharedPref.getInt("searchRatio", 10);
        moveFabDistance(positionDistance);
        setEnableApplyChangesBtn(false);
    }

    private void setEnableApplyChangesBtn(boolean enable){
        if (enable){
            rlChangeDistance.setBackgroundColor(context.getResources().getColor(R.color.btn));
        }else{
            rlChangeDistance.setBackgroundColor(context.getResources().getColor(R.color.btn_disabled));
        }
        enableApplyChange = enable;
    }

    /**
     * Picks show or hide from optionsView's visibility, not from the visible flag.
     */
    public void toogleOptions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (optionsView.getVisibility() == View.GONE) {
                visible = true;
                // Alpha is zeroed before the panel is made visible, so it fades in from
                // transparent rather than flashing.
                optionsView.setAlpha(0);
                optionsView.setVisibility(View.VISIBLE);
                optionsView.animate()
                        .alpha(1)
                        .setDuration(400)
                        .setInterpolator(interpolador);

                optionsViewFade.setAlpha(0);
                optionsViewFade.setVisibility(View.VISIBLE);
                optionsViewFade.animate()
                        .alpha(1)
                        .setDuration(400)
                        .setInterpolator(interpolador);

                // Reloading on each animated show discards a pick made earlier but never applied.
                init();
            } else {
                visible = false;
                optionsView.animate()
                        .alpha(0)
                        .setDuration(400)
                        .setInterpolator(interpolador)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // This listener stays on the view's animator and also fires when a
                                // later fade-in ends; the visible check keeps that event from
                                // hiding the panel.
                                if (!visible){
                                    optionsView.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                optionsViewFade.animate()
                        .alpha(0)
                        .setDuration(400)
                        .setInterpolator(interpolador)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!visible){
                                    optionsViewFade.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            }
        }else{
            if (optionsView.getVisibility() == View.GONE) {
                visible = true;
                optionsView.setVisibility(View.VISIBLE);
                optionsViewFade.setVisibility(View.VISIBLE);
            } else {
                visible = false;
                optionsView.setVisibility(View.GONE);
                optionsViewFade.setVisibility(View.GONE);
            }
        }
        // Called when the toggle starts, so on an animated hide the listener hears false before
        // the fade ends.
        if (onToogleViewListener != null){
            onToogleViewListener.onToogle(visible);
        }
    }

    /**
     * Each call replaces the knob's layout params with new wrap_content ones. Gravity is set only
     * for 5, 10 and 15, and the text always shows the value.
     */
    private void moveFabDistance(int positionDistance){
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (positionDistance){
            case 5:
                lp.gravity = Gravity.LEFT;
                break;
            case 10:
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 15:
                lp.gravity = Gravity.RIGHT;
                break;
        }
        tvDistance.setText(String.valueOf(positionDistance));
        fabDistance.setLayoutParams(lp);
    }

    public int getPositionDistance() {
        return positionDistance;
    }

    public void setOnChangeDistanceListener(OnChangeDistanceListener onChangeDistanceListener) {
        this.onChangeDistanceListener = onChangeDistanceListener;
    }

    public void setOnToogleViewListener(OnToogleViewListener onToogleViewListener) {
        this.onToogleViewListener = onToogleViewListener;
    }

    /**
     * Lets the finger drag the view horizontally, then on release snaps it back and reports +1 if
     * the last move went right, -1 if it went left, and 0 if the finger did not move.
     */
    public static class TouchListener implements View.OnTouchListener {

        /**
         * dX is the gap between the view's x and the finger's raw x at touch-down, so the grab
         * point stays under the finger while dragging.
         */
        float dX, startX;
        float difference = 0;
        int lastAction;
        private OnChangeDistanceListener onChangeDistanceListener;
        public TouchListener(OnChangeDistanceListener listener) {
            onChangeDistanceListener = listener;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Saved so the knob can snap back here on release.
                    startX = view.getX();
                    dX = view.getX() - event.getRawX();
                    difference = 0;
                    lastAction  = MotionEvent.ACTION_DOWN;
                    // Consuming the down event is what lets the move and up events reach this
                    // listener.
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // This is computed before setX, so it is the size of the latest move step
                    // only, not the distance from the down position. A value of 0 is no move.
                    difference = event.getRawX() + dX - view.getX();
                    view.setX(event.getRawX() + dX);
                    lastAction  = MotionEvent.ACTION_MOVE;
                    return true;

                case MotionEvent.ACTION_UP:
                    int direction = 0;
                    if (difference > 0){
                        direction = 1;
                    }else if (difference < 0){
                        direction = -1;
                    }
                    // The knob snaps back before the step is reported, and the listener then moves
                    // it through its layout params.
                    view.setX(startX);
                    onChangeDistanceListener.onChange(direction);
                    break;

                default:
                    // Other actions are not consumed and leave the knob where it is.
                    return false;
            }
            return false;
        }
    }
}
