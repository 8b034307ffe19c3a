/*
 * Lets the user pick amenities from a list and hands the picks back through the application-wide
 * Globals. onCreate copies the current global selection into a local list, then builds the rows
 * from an AmenitiesVersion stored as JSON in the "MyConfig" preferences or, when none can be read,
 * from AmenitiesService via onTaskSuccess. Each row carries its amenity id as a tag, and onClick
 * toggles that amenity in the local list and recolours the row. Only saveAttractions writes the
 * local list back to Globals, so leaving the screen any other way discards the changes.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.map.AmenitiesVersion;
import mx.prinotor.sixtynite.map.Amenity;
import mx.prinotor.sixtynite.service.AmenitiesService;
import mx.prinotor.sixtynite.service.result.AmenitiesResult;

public class AmenitiesActivity extends AbstractActivity implements AsyncTaskCallback, View.OnClickListener {

	public static int MAX_COUNT_SELECTED = 5;
	
	private ViewGroup vgListAttractions;
	private AmenitiesVersion attractionsVersion;
	private View.OnClickListener onClickListener = this;
	private Context context = this;
	private AsyncTaskCallback asyncTaskCallback = this;
	/**
	 * Working copy of the selection, compared and changed by id; Globals is not touched until
	 * saveAttractions.
	 */
	private List<Amenity> attractionsSelected;
	private int countSelected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Set layout
		this.initializeContentView(R.layout.activity_amenities, false);
		
		vgListAttractions = (ViewGroup) this.findViewById(R.id.listAttractions);
		vgListAttractions.removeAllViews();
		
		SharedPreferences preferences = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
		this.attractionsVersion = null;
		
		// Any read or parse failure leaves attractionsVersion null, which sends onCreate to the
		// download branch below.
		try {
			String json = preferences.getString("attractionsVersion", "");
			this.attractionsVersion = new Gson().fromJson(json, AmenitiesVersion.class);
		} catch (Exception e) {
			this.attractionsVersion = null;
		}

		Globals global = (Globals)this.getApplication();
		
		this.attractionsSelected = new ArrayList<Amenity>();
		// A copy rather than the global list itself, so toggles made here stay local until saved.
		this.attractionsSelected.addAll(global.getAttractionsSelected());
		
		if (this.attractionsVersion == null) {
			// The result arrives in onTaskSuccess, which fills the list.
			this.getServiceTaskController().execute(new AmenitiesService(this, 2), asyncTaskCallback);
		} else {
			this.fillAttracctions(this.attractionsVersion);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.setTrackerInfo("Discover Amenities");
	}
	
	/**
	 * Inflates one row per amenity in the version's order, dimmed by default and highlighted
	 * (white text, no icon filter) when its id is in the selection. Rows are only appended, so it
	 * relies on the container having been emptied in onCreate.
	 */
	private void fillAttracctions(AmenitiesVersion version) {
		LayoutInflater inflater = this.getLayoutInflater();
		ViewGroup vgListItem = null;
		TextView tvName;
		ImageView ivIcon;
		boolean isSelected;
		
		for (Amenity amenity : version.getAmenities()) {
			
			vgListItem = (ViewGroup) inflater.inflate(R.layout.amenity, null);
			tvName = (TextView) vgListItem.findViewById(R.id.tvAmenityName);
			ivIcon = (ImageView) vgListItem.findViewById(R.id.ivAmenityIcon);
			this.getImgLoader().displayImage(amenity.getUrl(), "https://static.example/resources/amenities/Default.png", ivIcon);
			tvName.setText(amenity.getName());
			tvName.setTextColor(this.getResources().getColor(R.color.backgroundApp3));
			ivIcon.setColorFilter(this.getResources().getColor(R.color.backgroundApp3TransTrans));
			// The id tag is the only link from a row back to its amenity in onClick.
			vgListItem.setTag(amenity.getId());
			vgListItem.setOnClickListener(onClickListener);
			
			
			if (!this.attractionsSelected.isEmpty()) {
				
				isSelected = false;
				
				for (Amenity attraction : this.attractionsSelected) {
					if (attraction.getId().equals(amenity.getId())) {
						isSelected = true;
					}
				}
				
				if (isSelected) {
					tvName.setTextColor(this.getResources().getColor(R.color.white));
					ivIcon.setColorFilter(null);
				}
			}
			
			vgListAttractions.addView(vgListItem);
		}
	}
	
	/**
	 * Empties and refills the global list in place rather than replacing it, then finishes with
	 * RESULT_OK and an empty Intent.
	 */
	public void saveAttractions(View view) {
		Intent data = new Intent();
		
		Globals global = (Globals)this.getApplication();
		global.getAttractionsSelected().clear();
		global.getAttractionsSelected().addAll(this.attractionsSelected);
		
		this.setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onTaskSuccess(Result result) {
		AmenitiesResult attractionsResult = (AmenitiesResult)result;
		// On an error result nothing is drawn; the two failure callbacks below do nothing either,
		// so the list then stays empty.
		if (attractionsResult.getError() == null) {
			this.attractionsVersion = attractionsResult.getAmenitiesVersion();
			this.fillAttracctions(this.attractionsVersion);
		}
	}

	@Override
	public void onTaskException(Exception e) {
	}

	@Override
	public void onCommunicationFailureException() {
	}

	@Override
	public void onClick(View view) {
		TextView tvName = (TextView)view.findViewById(R.id.tvAmenityName);
		ImageView ivIcon = (ImageView)view.findViewById(R.id.ivAmenityIcon);
		// The tag goes through its string form, e.g. Integer 7 becomes "7" and then 7 again, so
		// the Integer equals below matches the amenity ids.
		Integer idSelection = Integer.valueOf(String.valueOf(view.getTag()));
		
		Amenity attraction = null;
		
		// attractionsVersion is set before any row exists, since rows are only built from it.
		for (Amenity amenity : this.attractionsVersion.getAmenities()) {
			
			if (amenity.getId().equals(idSelection)) {
				attraction = amenity;
				break;
			}
		}
		
		if (attraction != null) {
			Amenity selected = null;
			
			for (Amenity amenity : this.attractionsSelected) {
				if (amenity.getId().equals(idSelection)) {
					selected = amenity;
				}
			}
			
			// Already chosen: dim the row and drop the entry; otherwise highlight it and add it.
			// Matching by id means an entry copied from Globals is removed even if it is a
			// different object.
			if (selected != null) {
				tvName.setTextColor(this.getResources().getColor(R.color.backgroundApp3));
				ivIcon.setColorFilter(this.getResources().getColor(R.color.backgroundApp3TransTrans));
				this.attractionsSelected.remove(selected);
			} else {
				tvName.setTextColor(this.getResources().getColor(R.color.white));
				ivIcon.setColorFilter(null);
				this.attractionsSelected.add(attraction);
			}
		}
	}
}
