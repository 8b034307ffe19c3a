/*
 * Builds room rows with a name cut to 15 characters, a two-decimal price, an image loaded through
 * ImageLoader and an availability marker. Every call inflates a fresh row, so the incoming view is
 * not reused.
 */
package mx.prinotor.sixtynite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.map.Room;
import mx.prinotor.sixtynite.util.ImageLoader;

public class RoomAdapter extends BaseAdapter {
	
	private Context context;
	private List<Room> rooms;
	private int categoryId;
	private ImageLoader imgLoader;
	
	public RoomAdapter(Context context, List<Room> rooms, int categoryId, ImageLoader imgLoader) {
		this.context = context;
		this.rooms = rooms; 
		this.categoryId = categoryId;
		this.imgLoader = imgLoader;
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Room getItem(int i) {
		return rooms.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.room, viewGroup, false);
		
		ImageView image = (ImageView) view.findViewById(R.id.ivRoom);
		TextView name = (TextView) view.findViewById(R.id.tvRoomName);
		TextView price = (TextView) view.findViewById(R.id.tvRoomPrice);
		
		Room room = rooms.get(i);
		name.clearComposingText();
		// Name, price and image are bound only when the room has a name. The availability box is
		// set in every case.
		if(room.getName() != null) {

			// Longer names keep their first 15 characters plus "...", so a 20-character name shows
			// as 18 characters.
			if (room.getName().length() > 15) {
				name.setText(room.getName().substring(0, 15) + "...");
			} else {
				name.setText(room.getName());
			}

			Integer colorId = context.getResources().getIdentifier("cat"
					+ categoryId, "color", context.getPackageName());

			// The price is shown with two decimals, so 1200.5 becomes "$1200.50"; more decimals
			// than that are rounded half up, so 349.999 becomes "$350.00".
			price.setText("$" + BigDecimal.valueOf(room.getPrice().doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			
			// An empty string is passed as the second address, unlike property rows, which pass a
			// separate second image address.
			imgLoader.displayImage(room.getImageUrl(), "", image);
		}

		// Each room's availability flag decides whether the box is visible or removed from the
		// layout.
		View availableBox = view.findViewById(R.id.rlRoomAvailable);

		if(room.getAvailable()) {
			availableBox.setVisibility(View.VISIBLE);
		}else {
			availableBox.setVisibility(View.GONE);
		}

		return view;
	}

}
