/*
 * Builds rows for a listing that mixes Property and Advertising entries, held together as
 * ElementList. A property row shows name, price with an optional struck-through special price and
 * membership discount, category colour, favourite mark, availability with travel time, a promotion
 * or membership badge, zone and a rounded distance. An image is loaded through ImageLoader. A
 * property flagged as a section start uses a header layout whose text depends on the adapter type.
 * An advertising row shows only the image named by its resource's "path" parameter. Missing travel
 * times are requested from DirectionsService, which is handed the row's time view.
 */
package mx.prinotor.sixtynite.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Resource;
import mx.prinotor.sixtynite.location.DirectionsService;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.map.Advertising;
import mx.prinotor.sixtynite.map.ElementList;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.util.ImageLoader;
import mx.prinotor.sixtynite.util.Point;
import mx.prinotor.sixtynite.util.Utils;

public class PropertyAdapter extends BaseAdapter {
	
	private Context context;
	private List<ElementList> properties;
	private ImageLoader imgLoader;
	private DirectionsService directionsService;
	private Location location;

	/**
	 * Values for type, which only choose the section header text. NORMAL, or any value not listed,
	 * gets the available-properties header.
	 */
	public static int SECCTION_TYPE_NORMAL   = 0;
	public static int SECCTION_TYPE_DISCOVER = 1;
	public static int SECCTION_TYPE_FAVORITES = 2;
	public static int SECCTION_TYPE_PREMIUM = 3;

	private int type = SECCTION_TYPE_NORMAL;
	
	/**
	 * Copies the entries into a new ElementList list, so later changes to the caller's list do not
	 * reach the adapter.
	 */
	public PropertyAdapter(Context context, List<Property> properties, ImageLoader imgLoader, Location location, int type) {
		this.context = context;
		this.properties = new ArrayList<ElementList>();
		for(Property property : properties) {
			this.properties.add(property);
		}
		this.imgLoader = imgLoader;
		this.directionsService = new DirectionsService();
		this.location = location;
		this.type = type;
	}
	
	/**
	 * Keeps the given list by reference, which lets it hold Advertising entries alongside Property
	 * ones.
	 */
	public PropertyAdapter(Context context, List<ElementList> properties, ImageLoader imgLoader, Location location, int type, boolean x) {
		this.context = context;
		this.properties = properties;
		this.imgLoader = imgLoader;
		this.directionsService = new DirectionsService();
		this.location = location;
		this.type = type;
	}

	@Override
	public int getCount() {
		return properties.size();
	}

	@Override
	public ElementList getItem(int position) {
		return properties.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// Each branch below inflates a new row rather than reusing the incoming view, because
		// section, plain and advertising rows use different layouts.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(properties.get(i) instanceof  Property) {

			Property property = (Property) properties.get(i);

			// Section type 1 shows the header block and type 2 hides it. Any other value keeps the
			// visibility set in the layout.
			if (property != null && property.getSection()) {
				view = inflater.inflate(R.layout.list_property_header, viewGroup, false);
				View propertyHeader = view.findViewById(R.id.llPropertyHeader);

				if (property.getSectionType() == 1) {
					propertyHeader.setVisibility(View.VISIBLE);
				} else if (property.getSectionType() == 2) {
					propertyHeader.setVisibility(View.GONE);
				}

				TextView propertyHeaderText = (TextView) view.findViewById(R.id.tvPropertyHeader);
				if (propertyHeaderText != null) {
					// The available-properties text is set first as the default, then replaced for
					// the discover, favourites and premium types.
					propertyHeaderText.setText(context.getResources().getString(R.string.properties_availables_list_header_1));
					if (type == SECCTION_TYPE_DISCOVER) {
						propertyHeaderText.setText(context.getResources().getString(R.string.properties_discover_list_header_1));
					} else if (type == SECCTION_TYPE_FAVORITES) {
						propertyHeaderText.setText(context.getResources().getString(R.string.properties_favorites_list_header_1));
					} else if(type == SECCTION_TYPE_PREMIUM) {
						propertyHeaderText.setText(context.getResources().getString(R.string.properties_premium_list_header_1));
					}
				}
			} else {
				view = inflater.inflate(R.layout.list_property, viewGroup, false);
			}

			ImageView image = (ImageView) view.findViewById(R.id.ivPrincipal);
			// The old bitmap is cleared and a plain background painted before displayImage is
			// called at the end of this branch.
			image.setImageBitmap(null);
			image.setBackgroundColor(context.getResources().getColor(R.color.backgroundApp));

			TextView name = (TextView) view.findViewById(R.id.tvName);
			View categoryBox = view.findViewById(R.id.llCategory);
			TextView price = (TextView) view.findViewById(R.id.tvPrice);

			name.setText(property.getName());
			// Rounded to the nearest whole amount, so 99.50 is shown as $100.
			price.setText("$" + property.getPrice().setScale(0, BigDecimal.ROUND_HALF_UP).toString());

			TextView tvRoomSpecialPrice = (TextView) view.findViewById(R.id.tvRoomSpecialPrice);
			TextView tvOff = (TextView) view.findViewById(R.id.tvOff);

			// The discount label starts hidden and is shown only for a member's special price.
			// With a special price, the regular price shrinks to 14sp and is struck through.
			tvOff.setVisibility(View.GONE);
			if (property.getSpecialPrice() != null) {
				price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				// Math.round rounds halves up, so a special price of 149.5 is passed to
				// amountToString as 150.
				tvRoomSpecialPrice.setText("$" + Utils.amountToString(BigDecimal.valueOf(
						Math.round(property.getSpecialPrice().doubleValue()))));

				if (property.isMembership() && property.getUserMembership() != null) {
					tvRoomSpecialPrice.setTextColor(context.getResources().getColor(R.color.membership_color));

					Membership userMembership = property.getUserMembership();
					// Discount type 1 is shown as a fixed amount prefixed with "-$". Any other
					// type is shown as a percentage with the fraction dropped, so a discount of
					// 12.7 reads "12% OFF".
					if(userMembership.getMembershipType().getDiscountType() == 1) {
						tvOff.setText("-$" + Utils.amountToString(new BigDecimal(userMembership.getMembershipType().getDiscount())));
					} else {
						tvOff.setText(Float.valueOf(userMembership.getMembershipType().getDiscount()).intValue() + "% OFF");
					}


					tvOff.setVisibility(View.VISIBLE);

				}
			} else {
				tvRoomSpecialPrice.setText("");
			}

			TextView categoryName = (TextView) categoryBox.findViewById(R.id.tvCategory);
			categoryName.setText(property.getCategory().getName());

			// The colour resource is named "cat" plus the category id, for example "cat3".
			// getIdentifier gives 0 when none exists, and getColor then throws, so each category
			// id needs a matching colour.
			Integer colorId = context.getResources().getIdentifier("cat"
					+ property.getCategory().getId(), "color", context.getPackageName());

			LinearLayout llCategoryColor = (LinearLayout) view.findViewById(R.id.llCategoryColor);
			llCategoryColor.setBackgroundColor(context.getResources().getColor(colorId));
			categoryName.setTextColor(context.getResources().getColor(colorId));

			View availableBox = view.findViewById(R.id.rlAvailable);

			View timeToArrival = view.findViewById(R.id.llTimeToArrival);
			timeToArrival.setVisibility(View.GONE);

			View favoriteIcon = view.findViewById(R.id.ivFavorite);

			if (property.isFavorite()) {
				favoriteIcon.setVisibility(View.VISIBLE);
			} else {
				favoriteIcon.setVisibility(View.GONE);
			}

			if (property.getAvailable()) {
				availableBox.setVisibility(View.VISIBLE);

				TextView time = (TextView) timeToArrival.findViewById(R.id.tvTimeToArrival);
				// With no cached time, the origin is the current position unless either current
				// coordinate is exactly 0, in which case the stored latitude and longitude are
				// used. The property and its time view go to DirectionsService.
				if (property.getTime() == null || property.getTime().isEmpty()) {
					Point p1;
					if (location.getCurrentLat() == 0 || location.getCurrentLong() == 0) {
						p1 = new Point(location.getLatitude(), location.getLongitude());
					} else {
						p1 = new Point(location.getCurrentLat(), location.getCurrentLong());
					}

					directionsService.setTimeBetweenPoints(
							property, p1, new Point(property.getLatitude(), property.getLongitude()), time);
					timeToArrival.setVisibility(View.GONE);
				} else {
					time.setText(property.getTime());
				}
			} else {
				timeToArrival.setVisibility(View.GONE);
				availableBox.setVisibility(View.GONE);
			}

			View membershipIcon = view.findViewById(R.id.ivMembership);
			View promotionBox = view.findViewById(R.id.rlPromotion);

			membershipIcon.setVisibility(View.GONE);
			promotionBox.setVisibility(View.GONE);

			// Promotion takes precedence, so a property that is both a promotion and a membership
			// shows only the promotion box.
			if (property.isPromotion()) {
				promotionBox.setVisibility(View.VISIBLE);
			} else if (property.isMembership()) {
				membershipIcon.setVisibility(View.VISIBLE);
			}

			TextView distanceText = (TextView) view.findViewById(R.id.tvDistance);
			TextView zoneText = (TextView) view.findViewById(R.id.tvZone);
			String distance = "";

			// Distances below 1 round up to the next 50 m step. For 0.234, (int) 234 / 50 = 4,
			// plus 1 gives 5, shown as "Menos de 250m". For 0.96, 960 / 50 + 1 = 20 gives 1000,
			// which shows the 1 km text instead; rnd cannot exceed 1000 here.
			if (property.getDistance() < 1) {
				int rnd = ((int) (property.getDistance() * 1000) / 50) + 1;
				rnd = rnd * 50;
				if (rnd == 1000) {
					distance = "Menos de 1 km";
				} else {
					distance = "Menos de " + rnd + "m";
				}
			} else {
				// Distances of 1 or more are truncated to two decimals rather than rounded, so
				// 3.456 shows as "3.45 KM".
				BigDecimal realValue = BigDecimal.valueOf(property.getDistance());
				realValue = realValue.setScale(2, BigDecimal.ROUND_FLOOR);
				distance = realValue.toString() + " KM";
			}
			zoneText.setText(property.getZone());
			distanceText.setText(distance);
			
			imgLoader.displayImage(property.getImageUrl(), property.getImageNUrl(), image);
		} else if(properties.get(i) instanceof  Advertising) {
			Advertising advertising = (Advertising) properties.get(i);
			view = inflater.inflate(R.layout.list_property_advertising, viewGroup, false);

			ImageView image = (ImageView) view.findViewById(R.id.advertising_image);
			String imagePathA = "";
			// If several parameters are named "path", the last one wins. With none, no image is
			// requested.
			for(Resource.ResourceParam resourceParam : advertising.getResource().getParams()) {
				if(resourceParam.getName().equals("path")) {
					imagePathA = resourceParam.getValue();
				}
			}
			if(!imagePathA.isEmpty()) {
				imgLoader.displayImage(imagePathA, imagePathA, image);
			}
		}
		
		return view;
	}
}
