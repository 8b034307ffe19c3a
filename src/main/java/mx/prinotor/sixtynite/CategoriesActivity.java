/*
 * Shows five fixed categories as expandable rows whose name, description and colour come from
 * resources named by the row number, such as category1, categorydesc1 and cat1. onCreate builds
 * each row collapsed, with a down arrow, and tags it with its number. onClick opens or closes a
 * row, swapping the arrow and painting the name background with the category colour while open, or
 * background_front while closed.
 */
package mx.prinotor.sixtynite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mx.prinotor.sixtynite.toolbar.Toolbar;

public class CategoriesActivity extends AbstractActivity implements View.OnClickListener {

	private ViewGroup llCategories;
	private View.OnClickListener onClickListener = this;
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set layout
		this.initializeContentView(R.layout.activity_categories, false);

		this.llCategories = (ViewGroup) this.findViewById(R.id.llCategories);
		LayoutInflater inflater = this.getLayoutInflater();
		ViewGroup vgCategory = null;
		
		this.setTitle(this.getResources().getString(R.string.action_categories));

		// The numbers 1 to 5 must match existing resources; getIdentifier returns 0 for a missing
		// name and the following getString or getColor then throws.
		for(int i = 1; i <= 5; i++) {
			
			vgCategory = (ViewGroup) inflater.inflate(R.layout.category, null);
			// The tag keeps the number so onClick can rebuild the colour name, e.g. tag 3 gives
			// "cat3".
			vgCategory.setTag(i);
			TextView tvCategory = (TextView)vgCategory.findViewById(R.id.tvCategoryName);
			tvCategory.setText(this.getResources().getString(this.getResources().getIdentifier("category" + i, "string", this.getPackageName())));
			
			View vCategory = vgCategory.findViewById(R.id.llCategoryDesc);
			// Every row starts collapsed, matching the down arrow set below.
			vCategory.setVisibility(View.GONE);
			tvCategory = (TextView)vCategory.findViewById(R.id.tvCategoryDesc);
			tvCategory.setText(this.getResources().getString(this.getResources().getIdentifier("categorydesc" + i, "string", this.getPackageName())));
			
			vCategory = vgCategory.findViewById(R.id.llCategoryColor);
			vCategory.setBackgroundColor(this.getResources().getColor(this.getResources().getIdentifier("cat" + i, "color", this.getPackageName())));
			
			vgCategory.setOnClickListener(onClickListener);
			
			//Cambio de chevrons
			ImageView ivCategoryArrow = (ImageView)vgCategory.findViewById(R.id.ivCategoryArrow);	
			// Lollipop and later use the theme-aware getDrawable and setBackground; older versions
			// use the deprecated pair.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				ivCategoryArrow.setBackground(this.getResources().getDrawable(R.drawable.ic_arrow_down, this.getTheme()));
			} else {
				ivCategoryArrow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_arrow_down));
			}
			
			this.llCategories.addView(vgCategory);
		}
		
		this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.toolbar.initSimpleToolbar();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.setTrackerInfo("CategoriesActivity");
	}

	@Override
	public void onClick(View view) {
		
		View vDesc = view.findViewById(R.id.llCategoryDesc);
		// Only views that contain a description panel toggle; the listener is set on the category
		// rows, which do.
		if (vDesc != null) {
			View vDescBG = view.findViewById(R.id.llCategoryNameBG);
			
			//Cambio de chevrons
			ImageView ivCategoryArrow = (ImageView)view.findViewById(R.id.ivCategoryArrow);	
			
			// Open row: hide the text, restore the neutral name background and point the arrow
			// down.
			if (vDesc.getVisibility() == View.VISIBLE) {
				vDesc.setVisibility(View.GONE);
				vDescBG.setBackgroundColor(this.getResources().getColor(R.color.background_front));
				
				//Cambio de chevrons
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					ivCategoryArrow.setBackground(this.getResources().getDrawable(R.drawable.ic_arrow_down, this.getTheme()));
				} else {
					ivCategoryArrow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_arrow_down));
				}
			} else {
				// Closed row: show the text and colour the name background with this category's
				// colour, looked up by the tag number.
				int iCategory = Integer.valueOf(String.valueOf(view.getTag()));
				vDesc.setVisibility(View.VISIBLE);
				vDescBG.setBackgroundColor(this.getResources().getColor(this.getResources().getIdentifier("cat" +iCategory, "color", this.getPackageName())));
				//Cambio de chevrons
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					ivCategoryArrow.setBackground(this.getResources().getDrawable(R.drawable.ic_arrow_up, this.getTheme()));
				} else {
					ivCategoryArrow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_arrow_up));
				}
			}
		}
	}
}
