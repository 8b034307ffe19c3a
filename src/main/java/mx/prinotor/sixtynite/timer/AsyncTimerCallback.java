/*
 * Callback for AsyncTimer ticks and for the end of a counted run.
 */
package mx.prinotor.sixtynite.timer;

public interface AsyncTimerCallback {
    void onTick(long interval, long iterations, long step, long counter);
    void onFinish();
}
