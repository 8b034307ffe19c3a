/*
 * Supplies list rows for amenities, each showing the amenity name and, when a drawable resource
 * matches the lowercased icon string, that drawable. The list position also serves as the item id.
 */
package mx.prinotor.sixtynite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.map.Amenity;
import mx.prinotor.sixtynite.util.ImageLoader;

public class AmenityAdapter extends BaseAdapter {
	
	private Context context;
	private List<Amenity> amenities;
	private ImageLoader imgLoader;
	
	public AmenityAdapter(Context context, List<Amenity> amenities, ImageLoader imgLoader) {
		this.context = context;
		this.amenities = amenities;
		this.imgLoader = imgLoader;
	}
	
	@Override
	public int getCount() {
		return amenities.size();
	}

	@Override
	public Amenity getItem(int position) {
		return amenities.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// Inflation happens only when the list passes no row to reuse. The name and icon lookups
		// and bindings run on every call.
		if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.amenity, viewGroup, false);
        }
		
		TextView name = (TextView) view.findViewById(R.id.tvAmenityName);
		ImageView icon = (ImageView) view.findViewById(R.id.ivAmenityIcon);
		
		Amenity amenity = amenities.get(i);
		name.setText(amenity.getName());
		// A lookup of "Pool" searches for a drawable named "pool". getIdentifier returns 0 when no
		// such drawable exists, and the check below then sets no image.
		Integer imageId = context.getResources().getIdentifier(
				amenity.getIcon().toLowerCase(), "drawable", context.getPackageName());
		if(imageId != null && imageId > 0)
			icon.setImageDrawable(context.getResources().getDrawable(imageId));
		
		return view;
	}
}
