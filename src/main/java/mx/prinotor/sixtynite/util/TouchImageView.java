/*
 * Draws its image through a matrix made of two parts: a fit-to-view matrix rebuilt on every apply,
 * followed by the user's zoom matrix kept in a field. Pinches go to a ScaleGestureDetector whose
 * listener scales the zoom matrix around the fingers. One-finger moves translate it while zoomed.
 * Both paths end in apply, which clamps the translation and sets the combined matrix. A new image
 * or a new view size resets the zoom to identity.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image fitted to the view that can be pinched up to 4x and, while zoomed, dragged around without
 * leaving its edges. A new image starts unzoomed.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Cap on the total scale over the fitted image, enforced by the clamp in onScale.
     */
    private static final float MAX_SCALE = 4f;

    private Matrix zoom;
    /**
     * Total zoom over the fit, kept between 1 and MAX_SCALE by onScale. apply uses it to bound the
     * translation.
     */
    private float scale = 1f;
    /**
     * Position of the previous touch event, so that a move translates by the distance since the
     * last event.
     */
    private float lastX;
    private float lastY;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        zoom = new Matrix();
        // With MATRIX the view draws through setImageMatrix, which apply relies on. Any other
        // scale type would ignore that matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so that the running product stays within 1..MAX_SCALE. At scale
                // 2, a factor of 3 is cut to 4/2 = 2 and a factor of 0.25 is raised to 1/2 = 0.5.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scaling about the focus point keeps the content under the fingers in place.
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Drags only pan when no pinch is running and the image is zoomed in. At scale 1 the clamp
        // in apply would pull any shift back to 0.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            apply();
        }
        // Stored on every event, DOWN included, so the first MOVE of a new gesture measures from
        // the new finger and not from where the last gesture ended.
        lastX = event.getX();
        lastY = event.getY();
        // While zoomed, drags move the image instead of paging the gallery.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void resetZoom() {
        // ImageView's constructor may set an image before init has run.
        if (zoom == null)
            return;
        zoom.reset();
        scale = 1f;
        apply();
    }

    /**
     * Keeps the zoomed view over the whole fitted area, then draws the image fitted and zoomed.
     */
    private void apply() {
        float[] values = new float[9];
        zoom.getValues(values);
        // Bounds the translation to [size × (1 − scale), 0]. With width 1000 and scale 2, x stays
        // between −1000 and 0, so no blank shows past the left or right edge. At scale 1 both
        // bounds are 0.
        float x = Math.max(getWidth() * (1 - scale), Math.min(values[Matrix.MTRANS_X], 0));
        float y = Math.max(getHeight() * (1 - scale), Math.min(values[Matrix.MTRANS_Y], 0));
        // Shifts by the difference alone, so the scale already in zoom is kept.
        zoom.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);

        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        // With no drawable, or one that reports no intrinsic size (a color drawable gives −1), the
        // fit stays identity and only the zoom is applied.
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // postConcat applies zoom after the fit, so zoom works in view coordinates. Both the clamp
        // above and the gesture focus points assume that.
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }
}
