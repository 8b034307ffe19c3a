/*
 * Static info screen that inflates a fixed layout, takes its title from resources and reports each
 * resume to the tracker.
 */
package mx.prinotor.sixtynite;

import android.os.Bundle;

/**
 * "About Sixtynite": what the app does, in a fixed text.
 */
public class SixtyniteInfoActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_sixtynite_info, false);
        setTitle(getResources().getString(R.string.sixtynite_info_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen is counted again.
        setTrackerInfo("SixtyniteInfoActivity");
    }
}
