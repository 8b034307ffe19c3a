/*
 * Fragment that inflates the fragment_membership layout. getInstance stores an availability option
 * id and a room id in fields, and onCreate and onCreateView call initAttrs and initUIComponents,
 * both empty here.
 */
package mx.prinotor.sixtynite.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mx.prinotor.sixtynite.R;

public class MembershipFragment extends AbstractFragment {
  
  private Integer availabilityOptionId;
  private Integer roomId;
  
  
  /**
   * The ids go only into fields, not into arguments, so a fragment the system recreates through
   * its no-argument constructor has both null.
   */
  public static MembershipFragment getInstance(Integer availabilityOptionId,Integer roomId) {
    MembershipFragment membershipFragment = new MembershipFragment();
    membershipFragment.setAvailabilityOptionId(availabilityOptionId);
    membershipFragment.setRoomId(roomId);
    return membershipFragment;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initAttrs();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_membership, container, false);
    initUIComponents(view);
    return view;
  }
  
  @Override
  public void initAttrs() {
  
  }
  
  @Override
  public void initUIComponents(View view) {

  }
  
  public void setAvailabilityOptionId(Integer availabilityOptionId) {
    this.availabilityOptionId = availabilityOptionId;
  }

  public void setRoomId(Integer roomId) {
    this.roomId = roomId;
  }
}
