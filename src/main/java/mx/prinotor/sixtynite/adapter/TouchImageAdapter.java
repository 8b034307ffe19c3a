/*
 * Pages through an array of drawable resource ids. Each page is a full-size TouchImageView created
 * when the pager requests it and removed when the pager drops it.
 */
package mx.prinotor.sixtynite.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import mx.prinotor.sixtynite.util.TouchImageView;

public class TouchImageAdapter extends PagerAdapter {

    private int[] images;

    public TouchImageAdapter(int[] images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The view itself is returned as the page key, which is why isViewFromObject compares by
        // identity.
        TouchImageView img = new TouchImageView(container.getContext());
        img.setImageResource(images[position]);
        container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return img;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
