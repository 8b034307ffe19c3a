/*
 * Response subtype pairing one AvailabilityOption with a list of AdvertisingDto entries.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityOptionResponse extends Response {
  private List <AdvertisingDto> advertisingList;
  private AvailabilityOption availabilityOption;
  
  /**
   * Creates and keeps an empty list on first read when none is set, so callers can add to the
   * returned list directly and never receive null.
   */
  public List <AdvertisingDto> getAdvertisingList() {
    if (advertisingList == null) {
      advertisingList = new ArrayList <>();
    }
    return advertisingList;
  }
  
  public void setAdvertisingList(List <AdvertisingDto> advertisingList) {
    this.advertisingList = advertisingList;
  }


  public AvailabilityOption getAvailabilityOption() {
    return availabilityOption;
  }

  public void setAvailabilityOption(AvailabilityOption availabilityOption) {
    this.availabilityOption = availabilityOption;
  }
}
