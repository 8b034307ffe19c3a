/*
 * Fragment base that obliges subclasses to implement initAttrs and initUIComponents(View), without
 * calling either itself.
 */
package mx.prinotor.sixtynite.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class AbstractFragment extends Fragment {
  public abstract void initAttrs();
  public abstract void initUIComponents(View view);
}
