/*
 * Pairs a regular Fare with a specialFare; either reads null until set, and nothing here links the
 * two.
 */
package mx.prinotor.sixtynite.controller.response;

public class Price {
  private Fare fare;
  private Fare specialFare;
  
  public Fare getFare() {
    return fare;
  }
  
  public void setFare(Fare fare) {
    this.fare = fare;
  }
  
  public Fare getSpecialFare() {
    return specialFare;
  }
  
  public void setSpecialFare(Fare specialFare) {
    this.specialFare = specialFare;
  }
}
