/*
 * Counts down the seconds left until a reservation's arrival or checkout time, measured against
 * the reservation's own current time, and reports through a ReservationTimerCallback. The
 * constructor and setReservation compute the starting value. startCounter then drives a one-second
 * AsyncTimer whose ticks decrement that value, format it, flag the last fifteen minutes and
 * request a reservation refresh about once a minute.
 */
package mx.prinotor.sixtynite.timer;

import java.util.Date;

import mx.prinotor.sixtynite.map.Reservation;
import mx.prinotor.sixtynite.util.Utils;

public class ReservationTimer {

    public static final int RESERVATION_ARRIVAL = 1;
    public static final int RESERVATION_CHECKOUT = 2;

    private long lgTime;
    private Reservation reservation;
    private AsyncTimer asyncTimerSeconds;
    private ReservationTimerCallback reservationTimerCallback;
    private long count;
    private int counterType;


    public ReservationTimer(Reservation reservation, int reservationType, ReservationTimerCallback reservationTimerCallback) {
        this.reservation = reservation;
        this.reservationTimerCallback = reservationTimerCallback;
        this.counterType = reservationType;
        setSecondsBetweenDates();
    }

    public void startCounter () {
        if(asyncTimerSeconds == null){
            asyncTimerSeconds = new AsyncTimer();
        }
        if(!asyncTimerSeconds.isRunning()) {
            asyncTimerSeconds.start(AsyncTimer.TIME_SECOND, new AsyncTimerCallback() {
                @Override
                public void onTick(long interval, long iterations, long step, long counter) {
                    lgTime -=1;
                    if(lgTime > 0) {
                        // 900 seconds is fifteen minutes; onMinimumTime fires on every tick inside
                        // that window, not just once.
                        if(lgTime < 900) {
                            reservationTimerCallback.onMinimumTime();
                        }
                        reservationTimerCallback.changeTime(getStrTime(lgTime));
                    } else {
                        reservationTimerCallback.onFinish();
                    }
                    // count starts at 0, so the first tick requests a refresh; resetting it to 0
                    // before the increment puts the next request 60 ticks later.
                    if(count%60 == 0) {
                        reservationTimerCallback.callReservationService();
                        count = 0;
                    }
                    count++;
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    public void stopCounter() {
        if(asyncTimerSeconds != null) {
            asyncTimerSeconds.stop();
        }
    }

    /**
     * Examples: 45 gives "45 secs.", 125 gives "2 min 5 secs", and 3725 gives "1 hr 2 min" with
     * the seconds dropped.
     */
    private String getStrTime(long time) {
        String strText = "-";

        if(time < 60) {
            strText = time + " secs.";
        } else {
            int min = (int)(time / 60);
            int sec = (int)(time % 60);

            if(min >= 60) {
                int hs = min/60;
                min = min%60;
                strText = hs + " hr " + min + " min";
            } else {
                strText = min + " min " + sec + " secs";
            }
        }
        return strText;
    }

    private void setSecondsBetweenDates() {
        Date startDate =  counterType == RESERVATION_ARRIVAL ? Utils.convertDateToLocalTimeZone(reservation.getArrivalTime()) : Utils.convertDateToLocalTimeZone(reservation.getCheckoutTime());
        Date endDate = Utils.convertDateToLocalTimeZone(reservation.getCurrentTime());
        this.lgTime = getSecondsBetweenDates(startDate, endDate);
    }

    /**
     * Integer division truncates, so a gap of 90500 ms yields 90 seconds.
     */
    private long getSecondsBetweenDates(Date startDate, Date endDate){
        long lgTime = startDate.getTime() - endDate.getTime();
        return lgTime/AsyncTimer.TIME_SECOND;

    }

    /**
     * Recomputes lgTime from the new data, which resyncs a running countdown without restarting
     * it.
     */
    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
        setSecondsBetweenDates();
    }
}
