/*
 * Shows and hides a full-screen translucent overlay with a spinner and an optional message. The
 * flag changes at once on the calling thread, while all view work is posted to the UI thread, so
 * the calls may come from any thread. The views are built on the first start and reused after
 * that.
 */
package mx.prinotor.sixtynite.loader;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress overlay with an optional message. It is built in code and added once to the
 * activity's content root; while shown it takes every touch, so the screen below can't be used.
 * stopLoader() may be called any number of times.
 */
public class Loader {

    private Activity activity;
    private FrameLayout overlay;
    private TextView tvMessage;
    private boolean active;

    public Loader(Activity activity) {
        this.activity = activity;
    }

    public boolean isActive() {
        return active;
    }

    public void startLoader() {
        startLoader(null);
    }

    public void startLoader(final String message) {
        // The flag reflects the request at once, before the posted view change has run.
        active = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The overlay is built here, on the UI thread, only once; later starts reuse it,
                // so it is added to the content root a single time.
                if (overlay == null)
                    build();
                tvMessage.setText(message);
                tvMessage.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
                overlay.setVisibility(View.VISIBLE);
                // Bringing it to the front keeps it above views added to the content root after it
                // was built.
                overlay.bringToFront();
            }
        });
    }

    public void stopLoader() {
        active = false;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A stop that comes before any start finds no overlay and does nothing.
                if (overlay != null)
                    overlay.setVisibility(View.GONE);
            }
        });
    }

    private void build() {
        overlay = new FrameLayout(activity);
        // Black at alpha 160 of 255 dims the screen while leaving it visible.
        overlay.setBackgroundColor(Color.argb(160, 0, 0, 0));
        overlay.setClickable(true);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.addView(new ProgressBar(activity));
        tvMessage = new TextView(activity);
        tvMessage.setTextColor(Color.WHITE);
        tvMessage.setGravity(Gravity.CENTER);
        box.addView(tvMessage);
        overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
