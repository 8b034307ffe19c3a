/*
 * Response subtype carrying a list of AdvertisingDto; the getter creates and keeps an empty list
 * when none is set, so callers never receive null from it.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.ArrayList;
import java.util.List;

public class AdvertisingResponse extends Response {
  private List <AdvertisingDto> advertisingList;
  
  public List <AdvertisingDto> getAdvertisingList() {
    if (advertisingList == null) {
      advertisingList = new ArrayList <>();
    }
    return advertisingList;
  }
  
  public void setAdvertisingList(List <AdvertisingDto> advertisingList) {
    this.advertisingList = advertisingList;
  }
}
