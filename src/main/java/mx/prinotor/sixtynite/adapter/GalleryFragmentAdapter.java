/*
 * Serves the added fragments to a ViewPager by position, with the list size as the page count.
 * GalleryActivity adds them all before setAdapter.
 */
package mx.prinotor.sixtynite.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over the fragments added to it, in the order they were added.
 */
public class GalleryFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<Fragment>();

    public GalleryFragmentAdapter(FragmentManager fm) {
        // With this behaviour only the visible page is moved to RESUMED, and neighbouring pages
        // stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
