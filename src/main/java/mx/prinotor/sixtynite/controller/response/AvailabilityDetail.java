/*
 * Holds a bookable flag and a quantity; both are boxed, so each reads null until its setter is
 * called.
 */
package mx.prinotor.sixtynite.controller.response;

public class AvailabilityDetail {
  private Boolean bookable;
  private Integer quantity;
  
  public Boolean getBookable() {
    return bookable;
  }
  
  public void setBookable(Boolean bookable) {
    this.bookable = bookable;
  }
  
  public Integer getQuantity() {
    return quantity;
  }
  
  public void setQuantity(Integer quantity) {
    this.quantity = quantity;
  }
}
