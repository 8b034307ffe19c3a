/*
 * Holds a list of DayStay entries, each with checkin and checkout dates, an Integer stay, a
 * limitStay flag and an Integer day; the list is created lazily on first read.
 */
package mx.prinotor.sixtynite.controller.response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeekStay {
  
  private List <DayStay> days;
  
  public List <DayStay> getDays() {
    if (days == null) {
      days = new ArrayList <>();
    }
    return days;
  }
  
  /**
   * Static nested class, so instances can be made without a WeekStay; the boxed stay and day read
   * null until set, while limitStay defaults to false.
   */
  public static class DayStay {
    private Date checkout;
    private Date checkin;
    private Integer stay;
    private boolean limitStay;
    private Integer day;
    
    public Date getCheckout() {
      return checkout;
    }
    
    public void setCheckout(Date checkout) {
      this.checkout = checkout;
    }
    
    public Date getCheckin() {
      return checkin;
    }
    
    public void setCheckin(Date checkin) {
      this.checkin = checkin;
    }
    
    public Integer getStay() {
      return stay;
    }
    
    public void setStay(Integer stay) {
      this.stay = stay;
    }
    
    public boolean isLimitStay() {
      return limitStay;
    }
    
    public void setLimitStay(boolean limitStay) {
      this.limitStay = limitStay;
    }
    
    public Integer getDay() {
      return day;
    }
    
    public void setDay(Integer day) {
      this.day = day;
    }
  }
}
