/*
 * Returns the map view inside a wrapper layout, so the wrapper, not the map, becomes the
 * fragment's root view. Listener registration is passed on to that wrapper.
 */
package mx.prinotor.sixtynite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The results map, wrapped in a MapWrapperLayout so that the screen hears its drags, pinches and
 * double taps. The listeners are set once the view exists.
 */
public class ResultMapFragment extends SupportMapFragment {

    /**
     * Null until onCreateView runs, so the three setters work only after the view exists.
     */
    private MapWrapperLayout mapWrapperLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map view that SupportMapFragment builds is made first and then becomes the wrapper's
        // only child.
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        mapWrapperLayout = new MapWrapperLayout(getActivity());
        mapWrapperLayout.addView(mapView);
        return mapWrapperLayout;
    }

    public void setOnScaleListener(MapWrapperLayout.OnScaleListener listener) {
        mapWrapperLayout.setOnScaleListener(listener);
    }

    public void setOnDoubleTapListener(MapWrapperLayout.OnDoubleTapListener listener) {
        mapWrapperLayout.setOnDoubleTapListener(listener);
    }

    public void setOnDragListener(MapWrapperLayout.OnDragListener listener) {
        mapWrapperLayout.setOnDragListener(listener);
    }
}
