/*
 * Full-screen image pager bound to shared state in Globals. The URL list fixes the pages, and the
 * stored position picks the first page shown. Each later page change is written back to that same
 * position.
 */
package mx.prinotor.sixtynite;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import mx.prinotor.sixtynite.adapter.GalleryFragmentAdapter;
import mx.prinotor.sixtynite.fragment.GalleryElementFragment;
import mx.prinotor.sixtynite.management.Globals;

/**
 * The photos in Globals.getImagesUrl() full screen, opened at Globals.getGalleryPosition(). The
 * page shown is written back there, so the screen that opened the gallery returns to it.
 */
public class GalleryActivity extends AbstractActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_gallery, false);
        final Globals globals = getGlobals();

        GalleryFragmentAdapter adapter = new GalleryFragmentAdapter(getSupportFragmentManager());
        // Adds one fragment per URL in list order, so a page index equals its list index. An empty
        // list gives a pager with no pages.
        for (String url : globals.getImagesUrl())
            adapter.addFragment(GalleryElementFragment.newInstance(url, true, getImgLoader()));

        ViewPager vpFullGallery = (ViewPager) findViewById(R.id.vpFullGallery);
        vpFullGallery.setAdapter(adapter);
        // Called before the listener is added, so this first jump does not fire onPageSelected.
        vpFullGallery.setCurrentItem(globals.getGalleryPosition());
        vpFullGallery.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                globals.setGalleryPosition(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("GalleryActivity");
    }
}
