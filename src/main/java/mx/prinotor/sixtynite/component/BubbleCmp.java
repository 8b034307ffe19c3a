/*
 * Custom FrameLayout that inflates the bubble layout, loads a picture into its image view with
 * Glide and slides itself vertically. Every constructor runs init, so bubbleImage is bound before
 * setBubbleImage can run. Both move methods run 500 ms translations that keep their end frame: one
 * from an offset back to rest, the other from rest to an offset.
 */
package mx.prinotor.sixtynite.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mx.prinotor.sixtynite.R;

public class BubbleCmp extends FrameLayout {

    private ImageView bubbleImage;

    public BubbleCmp(Context context) {
        super(context);
        init(context);
    }

    public BubbleCmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BubbleCmp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BubbleCmp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        View.inflate(context, R.layout.bubble, this);
        bubbleImage = findViewById(R.id.bubble_image);
    }

    /**
     * Skips Glide's disk cache, so the image is not stored on disk between loads.
     */
    public void setBubbleImage(String image){
        Glide
                .with(this)
                .load(image)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(bubbleImage);
    }

    /**
     * Starts y pixels from the laid-out position and ends on it; for example y = 100 slides the
     * view up 100 px.
     */
    public void moveMarginUp(int y){
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                y,   // fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        this.startAnimation(animate);
    }

    /**
     * Starts at rest and ends y pixels away; setFillAfter keeps it drawn there, though its layout
     * position does not change.
     */
    public void moveMarginBottom(int y){
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,   // fromYDelta
                y);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        this.startAnimation(animate);
    }
}
