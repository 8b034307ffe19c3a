// Stand-in for com.kofigyan.stateprogressbar.StateProgressBar (its registry, JCenter, is gone).
// A small working view: one numbered circle a state, joined by a line, with its description below.
// States up to the current one are filled in the description colour, the rest in the background colour.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    /**
     * The library's enum goes on to FOUR and FIVE; this stub stops at THREE.
     */
    public enum StateNumber { ONE, TWO, THREE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String[] stateDescriptionData = new String[0];
    private int currentStateNumber = 1;
    private int backgroundColor = Color.LTGRAY;
    private int currentStateDescriptionColor = Color.DKGRAY;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The colour of the states not reached yet (the view's own background stays as it is).
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setCurrentStateDescriptionColor(int color) {
        currentStateDescriptionColor = color;
        invalidate();
    }

    /**
     * One description a state; their number is the number of states.
     */
    public void setStateDescriptionData(String[] stateDescriptionData) {
        this.stateDescriptionData = stateDescriptionData;
        requestLayout();
        invalidate();
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        currentStateNumber = stateNumber.ordinal() + 1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (64 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This stub takes the state count from the descriptions or the current state, whichever is
        // larger; the library view takes it from its own maximum state number, set separately.
        int states = Math.max(stateDescriptionData.length, currentStateNumber);
        float radius = 12 * density;
        float cy = radius + 4 * density;
        float step = (float) getWidth() / states;
        paint.setStrokeWidth(3 * density);
        for (int i = 0; i < states; i++) {
            float cx = step * i + step / 2;
            boolean reached = i < currentStateNumber;
            paint.setColor(reached ? currentStateDescriptionColor : backgroundColor);
            if (i > 0) {
                canvas.drawLine(cx - step + radius, cy, cx - radius, cy, paint);
            }
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setTextSize(12 * density);
            paint.setColor(reached ? Color.WHITE : Color.DKGRAY);
            canvas.drawText(String.valueOf(i + 1), cx, cy + 4 * density, paint);
            if (i < stateDescriptionData.length) {
                paint.setColor(i + 1 == currentStateNumber ? currentStateDescriptionColor : Color.GRAY);
                canvas.drawText(stateDescriptionData[i], cx, cy + radius + 16 * density, paint);
            }
        }
    }
}
