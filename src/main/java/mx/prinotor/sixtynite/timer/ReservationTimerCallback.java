/*
 * Events that ReservationTimer raises while it counts down a reservation.
 */
package mx.prinotor.sixtynite.timer;

public interface ReservationTimerCallback {
    void changeTime(String strTime);
    void onFinish();
    void callReservationService();
    void onMinimumTime();
}
