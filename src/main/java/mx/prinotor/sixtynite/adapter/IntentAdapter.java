/*
 * Lists the apps that resolved for an intent, one row per ResolveInfo, with the label and icon
 * loaded through the given PackageManager and gray title text. Rows are recycled, and a holder
 * stored in the row's tag lets a reused row skip the view lookups done when a row is first
 * inflated.
 */
package mx.prinotor.sixtynite.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mx.prinotor.sixtynite.R;

/**
 * Adapter to show a list of applications that handle a certain 
 * intent
 */
public class IntentAdapter extends BaseAdapter {
	
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	ViewHolder holder;
	private Context context;
	private List<ResolveInfo> activities;
	private PackageManager packageManager;
	
	public IntentAdapter(Context context,List<ResolveInfo> activities, PackageManager packageManager) {
		this.context = context;
		this.activities = activities;
		this.packageManager = packageManager;
	}
	
	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public ResolveInfo getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			// Inflating with a null parent means the row's root layout parameters are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.list_intent, null);
			
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			
			// The tag carries the holder, so the else branch can rebind a recycled row without
			// calling findViewById again.
			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
		
		// The label and icon are loaded from the PackageManager on every bind, including for
		// recycled rows.
		holder.title.setText(activities.get(position).loadLabel(this.packageManager).toString());
		holder.title.setTextColor(context.getResources().getColor(R.color.gray));
		holder.icon.setImageDrawable(activities.get(position).loadIcon(this.packageManager));
	
		return convertView;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView title;
	}

}
