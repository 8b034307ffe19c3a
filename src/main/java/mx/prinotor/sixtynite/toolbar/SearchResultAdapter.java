/*
 * Adapts a list of SearchResult items into rows. The two header types each get their own layout.
 * Other items get an element row that shows the address on a background chosen by type.
 */
package mx.prinotor.sixtynite.toolbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import mx.prinotor.sixtynite.R;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<SearchResult> searchResults;

	public SearchResultAdapter(Context context, List<SearchResult> searchResults) {
		this.context = context;
		this.searchResults = searchResults;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so the size and items reflect the caller's list at the
		// time of each call.
		return searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		SearchResult sr = searchResults.get(position);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = null;
		// Header rows get no text here; their layouts are used as they are.
		if(sr.getType() == SearchResult.PROPERTY_HEADER){
			rowView = inflater.inflate(R.layout.search_result_property_header, parent, false);
		}else if(sr.getType() == SearchResult.LOCATION_HEADER) {
			rowView = inflater.inflate(R.layout.search_result_location_header, parent, false);
		} else {
			rowView = inflater.inflate(R.layout.search_result_element, parent, false);

			// PROPERTY_TYPE rows get backgroundApp3, and every other non-header type gets
			// btn_gray_2.
			if (sr.getType() == SearchResult.PROPERTY_TYPE) {
				rowView.setBackgroundColor(context.getResources().getColor(R.color.backgroundApp3));
			} else {
				rowView.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_2));
			}
			TextView txtAddress = (TextView) rowView.findViewById(R.id.tvResultText);
			txtAddress.setText(sr.getAddress());
		}
		return rowView;
	}
}
