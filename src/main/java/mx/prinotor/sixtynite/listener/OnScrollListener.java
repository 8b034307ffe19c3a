/*
 * Compares each scroll callback with the position seen on the previous one and calls one of the
 * two abstract methods.
 */
package mx.prinotor.sixtynite.listener;

import android.view.View;
import android.widget.AbsListView;

/**
 * Tells which way a list is being scrolled: onDownScroll when it moves on towards its end,
 * onUpScroll when it moves back towards its top.
 */
public abstract class OnScrollListener implements AbsListView.OnScrollListener {

    private int lastFirstItem;
    private int lastTop;

    public abstract void onUpScroll();

    public abstract void onDownScroll();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        // When the first visible row stays the same, its pixel top decides the direction; an empty
        // list counts as top 0.
        int top = first == null ? 0 : first.getTop();
        // Example: the first item stays 3 and its top moves from -20 to -50, so the list moved on
        // and onDownScroll fires. An unchanged position calls neither method.
        if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
            onDownScroll();
        } else if (firstVisibleItem < lastFirstItem || (firstVisibleItem == lastFirstItem && top > lastTop)) {
            onUpScroll();
        }
        lastFirstItem = firstVisibleItem;
        lastTop = top;
    }
}
