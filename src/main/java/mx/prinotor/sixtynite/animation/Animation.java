/*
 * Slides a view in or out vertically by its own height over 500 ms, and records the direction in
 * the view's tag: true after slideUp, false after slideDown. slideUp makes the view visible before
 * animating. slideDown hides it with GONE only once its animation ends.
 */
package mx.prinotor.sixtynite.animation;

import android.view.View;
import android.view.animation.TranslateAnimation;

public class Animation {
    public static void slideUp(final View view) {
        view.setTag(true);
        view.setVisibility(View.VISIBLE);
        // Starts one view height below the laid-out position and ends at it; before layout
        // getHeight() is 0, so the view appears without moving.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    public static void slideDown(final View view) {
        view.setTag(false);
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                System.out.println("slideDown hide ");
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
        view.startAnimation(animate);
    }
}
