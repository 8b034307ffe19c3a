/*
 * Static explanation screen that inflates a fixed layout, sets a title from a string resource and
 * reports itself to the tracker.
 */
package mx.prinotor.sixtynite;

import android.os.Bundle;

/**
 * Explains which hotels the result list shows and how it orders them, in a fixed text.
 */
public class WhyTheseHotelsActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_why_these_hotels, false);
        setTitle(getResources().getString(R.string.why_these_hotels));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate, so each return to this screen is tracked again.
        setTrackerInfo("WhyTheseHotelsActivity");
    }
}
