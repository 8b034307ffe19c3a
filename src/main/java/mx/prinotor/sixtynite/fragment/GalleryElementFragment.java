/*
 * Fragment that shows one image from a url, either in a fullscreen layout through an ImageLoader
 * into a TouchImageView or in a plain layout through Glide. newInstance stores url and fullscreen
 * in the arguments, onCreate reads them back into fields, and onCreateView picks layout and loader
 * from the fullscreen flag.
 */
package mx.prinotor.sixtynite.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import mx.prinotor.sixtynite.AbstractActivity;
import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.util.ImageLoader;
import mx.prinotor.sixtynite.util.TouchImageView;

public class GalleryElementFragment extends Fragment {
  
  private static final String IMAGE_URL = "url";
  private static final String FULLSCREEN = "fullscreen";
  private String url;
  private boolean fullscreen;
  private Context context;
  private ImageLoader imgLoader;

  public void setImgLoader(ImageLoader imgLoader) {
    this.imgLoader = imgLoader;
  }

  public void setUrl(String url) {
    this.url = url;
  }


  /**
   * url goes into both the field and the arguments. imgLoader is kept only as a field, so an
   * instance rebuilt from the arguments alone takes its host activity's loader.
   */
  public static GalleryElementFragment newInstance(String url, boolean fullscreen, ImageLoader imgLoader) {
    GalleryElementFragment fragment = new GalleryElementFragment();
    fragment.setImgLoader(imgLoader);
    fragment.setUrl(url);
    Bundle args = new Bundle();
    args.putString(IMAGE_URL, url);
    args.putBoolean(FULLSCREEN, fullscreen);
    fragment.setArguments(args);
    // The instance is kept across configuration changes, so the imgLoader field, which is not in
    // the arguments, survives a rotation.
    fragment.setRetainInstance(true);
    return fragment;
  }
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
  
    super.onCreate(savedInstanceState);
    // Without arguments the url becomes empty and fullscreen false, overriding any url given to
    // setUrl, so a fragment made by the constructor alone takes the Glide branch.
    this.url = getArguments() != null ? getArguments().getString(IMAGE_URL) : "";
    this.fullscreen = getArguments() != null ? getArguments().getBoolean(FULLSCREEN) : false;
  
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView;
    ImageView iv;
    if (this.fullscreen) {
      rootView = (ViewGroup) inflater.inflate(R.layout.gallery_fullscreen, container, false);
      iv = rootView.findViewById(R.id.ivGalleryElement);
      // Falls back to the host activity's loader, which requires the host to be an
      // AbstractActivity, otherwise the cast throws.
      if (imgLoader == null)
        imgLoader = ((AbstractActivity) getActivity()).getImgLoader();
      // Skips loading while the host is finishing; the inflated view is still returned, just
      // without an image.
      if (!((Activity)getContext()).isFinishing())
        imgLoader.displayImage(this.url, "", (TouchImageView) iv);
    } else {
      rootView = (ViewGroup) inflater.inflate(R.layout.gallery_element, container, false);
      iv = rootView.findViewById(R.id.ivGalleryElement);
      // Same finishing check as the fullscreen branch, here before Glide starts a load into the
      // plain ImageView.
      if (!((Activity)getContext()).isFinishing())
        Glide.with(getContext()).load(this.url).into(iv);
    }
    return rootView;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
  
  }

}
