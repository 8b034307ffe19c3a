/*
 * Fragment for one intro page: it looks up a drawable intro_N and strings intro_title_N and
 * intro_desc_N by name, N being the count given to newInstance, and shows them in the
 * intro_element layout. The count and package name travel through the arguments so a recreated
 * fragment rebuilds the same page.
 */
package mx.prinotor.sixtynite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mx.prinotor.sixtynite.R;

public class IntroElementFragment extends Fragment {
  
  
  private static final String INTRO_COUNT = "count";
  private static final String PACKAGE_NAME = "packageName";
  private Integer count;
  private String packageName;
  
  
  public static IntroElementFragment newInstance(Integer count, String packageName) {
    IntroElementFragment fragment = new IntroElementFragment();
    Bundle args = new Bundle();
    // putInt unboxes count, so a null count throws here.
    args.putInt(INTRO_COUNT, count);
    args.putString(PACKAGE_NAME, packageName);
    fragment.setArguments(args);
    fragment.setRetainInstance(true);
    return fragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
  
    super.onCreate(savedInstanceState);
    // Without arguments the page defaults to 1 and the package to "android".
    this.count = getArguments() != null ? getArguments().getInt(INTRO_COUNT)
                     : 1;
    this.packageName = getArguments() != null ? getArguments().getString(PACKAGE_NAME)
                           : "android";
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(
        R.layout.intro_element, container, false);
    int id;
    ImageView iv = (ImageView) rootView.findViewById(R.id.ivIntroElement);
    // Resources are found by name at run time, so count 3 needs intro_3, intro_title_3 and
    // intro_desc_3 in packageName; getIdentifier returns 0 for a missing name, and loading id 0
    // throws.
    id = getResources().getIdentifier("intro_"+this.count, "drawable", this.packageName);
    iv.setImageDrawable(getResources().getDrawable(id));
  
    TextView tv = (TextView) rootView.findViewById(R.id.tvTitleIntroElement);
    id = getResources().getIdentifier("intro_title_"+this.count, "string", this.packageName);
    tv.setText(getResources().getText(id));
  
    tv = (TextView) rootView.findViewById(R.id.tvDescIntroElement);
    id = getResources().getIdentifier("intro_desc_"+this.count, "string", this.packageName);
    tv.setText(getResources().getText(id));
    return rootView;
  }
  
}
