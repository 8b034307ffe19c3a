/*
 * Builds a speed-dial style floating menu. The constructor reads a resource array of entries,
 * inflates one labelled small button per entry into the given container, and hides both the
 * container and the main button. toogle() switches between collapsed and expanded: it rotates the
 * main button, staggers scale-in animations on expand and fades the container out on collapse. A
 * blocked flag refuses new toggles while a collapse fade is still running. Clicks on an item's
 * button or label go to the one listener set through setOnFloatingButtonClick, while other methods
 * show, hide or slide the main button and set the bottom padding used on expand.
 */
package mx.prinotor.sixtynite.util;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mx.prinotor.sixtynite.R;

public class MenuFloating {

    private DisplayMetrics metrics;
    private Context context;
    private ViewGroup container;
    private final FloatingActionButton fabMenuBtn;
    private final Interpolator interpolador;
    /**
     * May stay null, in which case item clicks do nothing.
     */
    private OnFloatingButtonClick onFloatingButtonClick;
    /**
     * Set while a toggle runs; on Lollipop and above a collapse keeps it set until the fade ends,
     * so taps during that fade are ignored.
     */
    private boolean blocked;
    /**
     * Whether the menu is expanded; flipped at the start of each toggle, before any animation
     * runs.
     */
    private boolean visible;
    /**
     * Bottom padding in dp given to the container on each expand; 0 or below leaves the
     * container's current padding as it is.
     */
    private int offset = 126;

    public interface OnFloatingButtonClick{
        void onClick(View v);
    }

    /**
     * Expects R.array.menu_floating to hold ids of typed arrays, each with a label string at index
     * 0 and an icon drawable at index 1.
     */
    public MenuFloating(final Context context, FloatingActionButton fabMenuBtn, ViewGroup container, DisplayMetrics metrics){
        this.container = container;
        this.metrics = metrics;
        // Both stay hidden until showButton and toogle are called.
        container.setVisibility(View.GONE);
        fabMenuBtn.setVisibility(View.GONE);
        this.context        = context;
        this.fabMenuBtn     = fabMenuBtn;
        interpolador = new FastOutSlowInInterpolator();
        Resources resources = context.getResources();
        TypedArray menuFloating = resources.obtainTypedArray(R.array.menu_floating);

        int arrSize = menuFloating.length();

        int entryArrayId;
        blocked = false;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i=0; i < arrSize; i++){
            // The default of 0 is returned when the slot holds no resource, and such entries add
            // no item.
            entryArrayId = menuFloating.getResourceId(i, 0);
            if (entryArrayId > 0){
                TypedArray arr = resources.obtainTypedArray(entryArrayId);
                String label = resources.getString(arr.getResourceId(0, 0));
                // Inflated without a parent, so the item gets its layout params only when the
                // container adds it below.
                final ViewGroup viewGroup   = (ViewGroup) inflater.inflate(R.layout.float_item, null);
                final FloatingActionButton btn       = (FloatingActionButton) viewGroup.findViewById(R.id.fabItem);
                // Items start transparent and at zero scale so that the expand animation grows
                // them from nothing.
                btn.setAlpha(0);
                btn.setScaleX(0);
                btn.setScaleY(0);
                final View label_btn        = viewGroup.findViewById(R.id.fabLabel);
                label_btn.setAlpha(0);
                label_btn.setScaleX(0);
                label_btn.setScaleY(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Drawable drawable = resources.getDrawable(arr.getResourceId(1, 0), context.getTheme());
                    // mutate() gives this item its own drawable state, so the white tint is not
                    // shared with other users of the same resource.
                    drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    btn.setImageDrawable(drawable);
                    // Item spacing differs by API level: 12 here against -10 on older versions.
                    viewGroup.setPadding(0,0,0, Utils.getDPI(12, metrics));
                }else{
                    Drawable drawable = resources.getDrawable(arr.getResourceId(1, 0));
                    drawable.mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    btn.setImageDrawable(drawable);
                    viewGroup.setPadding(0,0,0, Utils.getDPI(-10, metrics));
                }
                // Both indexes of arr are read above this line; reading from it after recycle is
                // not allowed.
                arr.recycle();
                // The group, button and label all carry the same label tag, so the listener can
                // identify the entry from whichever view it receives via getTag.
                viewGroup.setTag(label);
                btn.setTag(label);
                label_btn.setTag(label);
                TextView labelText = (TextView) label_btn.findViewById(R.id.fabLabelText);
                labelText.setText(label);
                label_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onFloatingButtonClick != null){
                            // An exception from the listener is caught and dropped here instead of
                            // leaving the click handler.
                            try{
                                onFloatingButtonClick.onClick(v);
                            }catch (Exception e){}
                        }
                    }
                });
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onFloatingButtonClick != null){
                            try{
                                onFloatingButtonClick.onClick(v);
                            }catch (Exception e){}
                        }
                    }
                });
                viewGroup.bringToFront();
                this.container.addView(viewGroup);
            }
        }
        menuFloating.recycle();

        // Tapping the container around the items toggles the menu, which collapses it when it is
        // open.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuFloating.this.toogle();
            }
        });

        visible = false;
    }

    /**
     * Does nothing while blocked. Lollipop and above get animated transitions; older versions
     * switch state at once.
     */
    public void toogle(){
        if (!blocked) {
            blocked = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (visible) {
                    visible = false;
                    // Undoes the -45 degree rotation that expanding applies.
                    fabMenuBtn.animate().rotation(0).setDuration(50);
                    // The end listener resets the items and only then hides the container and
                    // clears blocked, so the fade stays visible for its full 400 ms.
                    container.animate()
                            .alpha(0)
                            .setDuration(400)
                            .setInterpolator(interpolador)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Back to zero alpha and scale, so the next expand scales
                                    // items in from nothing again.
                                    for (int i = 0; i < container.getChildCount(); i++) {
                                        ViewGroup view = (ViewGroup) container.getChildAt(i);
                                        if (view != null) {
                                            FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.fabItem);
                                            if (button != null) {
                                                button.setAlpha(0);
                                                button.setScaleX(0);
                                                button.setScaleY(0);
                                                View label = view.findViewById(R.id.fabLabel);
                                                if (label != null) {
                                                    label.setAlpha(0);
                                                    label.setScaleX(0);
                                                    label.setScaleY(0);
                                                }
                                            }
                                        }
                                    }
                                    container.setVisibility(View.GONE);
                                    blocked = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                } else {
                    visible = true;
                    fabMenuBtn.animate().rotation(-45).setDuration(50);
                    // Padding is reapplied on each expand, so a setOffset call takes effect the
                    // next time the menu opens.
                    if (offset > 0) {
                        container.setPadding(0, 0, Utils.getDPI(20, metrics), Utils.getDPI(offset, metrics));
                    }
                    container.setVisibility(View.VISIBLE);
                    // Restores the alpha that the collapse fade left at 0.
                    container.setAlpha(1);
                    int delay = 0;
                    // Starts one past the last child, where getChildAt returns null and the null
                    // check skips it. Walking backwards makes the last item animate first: with
                    // three items, child 2 starts at 0 ms, child 1 at 30 ms and child 0 at 60 ms.
                    for (int i = container.getChildCount(); i >= 0; i--) {
                        ViewGroup view = (ViewGroup) container.getChildAt(i);
                        if (view != null) {
                            FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.fabItem);
                            if (button != null) {
                                // Alpha jumps to 1 at once; only the scale is animated.
                                button.setAlpha(1);
                                button
                                        .animate()
                                        .scaleX(1)
                                        .scaleY(1)
                                        .setInterpolator(interpolador)
                                        .setDuration(300)
                                        .setStartDelay(delay * 30);

                                View label = view.findViewById(R.id.fabLabel);
                                if (label != null) {
                                    label.setAlpha(1);
                                    label.animate()
                                            .scaleX(1)
                                            .scaleY(1)
                                            .setInterpolator(interpolador)
                                            .setDuration(300)
                                            .setStartDelay(delay * 30);
                                }
                                // Counts only items that have a button, so skipped children add no
                                // extra delay.
                                delay++;
                            }
                        }
                    }
                    // Released right away, so a new toggle may arrive while the staggered
                    // scale-ins are still running.
                    blocked = false;
                }
            } else {
                if (visible) {
                    visible = false;
                    fabMenuBtn.animate().rotation(0).setDuration(50);
                    // Without animations the container is hidden at once, and items are reset to
                    // zero so both API paths leave the same state.
                    container.setVisibility(View.GONE);
                    container.setAlpha(0);
                    for (int i = 0; i < container.getChildCount(); i++) {
                        ViewGroup view = (ViewGroup) container.getChildAt(i);
                        if (view != null) {
                            FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.fabItem);
                            if (button != null) {
                                button.setAlpha(0);
                                button.setScaleX(0);
                                button.setScaleY(0);
                                View label = view.findViewById(R.id.fabLabel);
                                if (label != null) {
                                    label.setAlpha(0);
                                    label.setScaleX(0);
                                    label.setScaleY(0);
                                }
                            }
                        }
                    }
                } else {
                    if (offset > 0) {
                        container.setPadding(0, 0, Utils.getDPI(20, metrics), Utils.getDPI(offset, metrics));
                    }
                    visible = true;
                    fabMenuBtn.animate().rotation(-45).setDuration(50);
                    container.setVisibility(View.VISIBLE);
                    container.setAlpha(1);
                    for (int i = 0; i < container.getChildCount(); i++) {
                        ViewGroup view = (ViewGroup) container.getChildAt(i);
                        if (view != null) {
                            FloatingActionButton button = (FloatingActionButton) view.findViewById(R.id.fabItem);
                            if (button != null) {
                                button.setAlpha(1);
                                button.setScaleX(1);
                                button.setScaleY(1);
                                View label = view.findViewById(R.id.fabLabel);
                                if (label != null) {
                                    label.setAlpha(1);
                                    label.setScaleX(1);
                                    label.setScaleY(1);
                                }
                            }
                        }
                    }
                }
                // Pre-Lollipop toggles finish synchronously, so blocked is cleared in both of
                // their branches.
                blocked = false;
            }
        }
    }

    public void showButton(){
        fabMenuBtn.setVisibility(View.VISIBLE);
    }

    public void hideButton(){
        fabMenuBtn.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOnFloatingButtonClick(OnFloatingButtonClick onFloatingButtonClick) {
        this.onFloatingButtonClick = onFloatingButtonClick;
    }

    /**
     * Slides the view up from margin pixels below to its place over 500 ms. This is a view
     * animation, so only the drawn position moves; fillAfter keeps it drawn at the end point.
     */
    public void moveMarginUp(View v, int margin) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, margin, 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
    }

    /**
     * Slides the view from its place to margin pixels below over 500 ms and keeps it drawn there.
     */
    public void moveMarginBottom(View v, int margin) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, margin);
        animate.setDuration(500);
        animate.setFillAfter(true);
        v.startAnimation(animate);
    }

    public void up(int distance){
        moveMarginUp(fabMenuBtn, distance);
    }

    public void down(final int distance){
        moveMarginBottom(this.fabMenuBtn, distance);
    }

    /**
     * Read on the next expand, not applied to a menu that is already open.
     */
    public void setOffset(int offset){
        this.offset = offset;
    }
}
