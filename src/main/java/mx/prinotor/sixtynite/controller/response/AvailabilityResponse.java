/*
 * Response subtype holding advertising entries, two lists of AvailabilityOption (plain and
 * guaranteed) and a list of Package.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityResponse extends Response {
  private List <AdvertisingDto> advertisingList;
  private List <AvailabilityOption> availabilityOptions;
  private List <AvailabilityOption> guaranteedAvailabilityOptions;
  private List <Package> packages;
  
  public List <AdvertisingDto> getAdvertisingList() {
    if (advertisingList == null) {
      advertisingList = new ArrayList <>();
    }
    return advertisingList;
  }
  
  public void setAdvertisingList(List <AdvertisingDto> advertisingList) {
    this.advertisingList = advertisingList;
  }

  /**
   * Like the other list getters here, this creates its list lazily; with no setter for either
   * option list, callers fill them by adding to the list each getter returns.
   */
  public List<AvailabilityOption> getAvailabilityOptions() {
    if (availabilityOptions == null){
      availabilityOptions = new ArrayList<>();
    }
    return availabilityOptions;
  }
  
  public List<AvailabilityOption> getGuaranteedAvailabilityOptions() {
    if (guaranteedAvailabilityOptions == null){
      guaranteedAvailabilityOptions = new ArrayList<>();
    }
    return guaranteedAvailabilityOptions;
  }

}
