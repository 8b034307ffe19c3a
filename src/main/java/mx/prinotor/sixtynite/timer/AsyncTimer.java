/*
 * Schedules a java.util.Timer at a fixed period and posts each run to the thread that started it,
 * where an AsyncTimerCallback receives onTick. One start overload ticks until stop(); the other
 * raises a counter by step and calls onFinish once the counter reaches iterations. Both overloads
 * go through startTimer, which stops any running schedule first.
 */
package mx.prinotor.sixtynite.timer;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class AsyncTimer {

    public static long TIME_MINUTE = 1000*60;
    public static long TIME_SECOND = 1000;

    private boolean running = false;
    private Timer timer;
    private AsyncTimerTask asyncTimerTask;
    private AsyncTimerCallback asyncTimerCallback;

    private long counter = 0;
    private long iterations = 0;
    private long step = 0;
    private long interval = 0;


    /**
     * Chooses between endless ticking and the counted mode inside the posted Runnable.
     */
    private boolean limitIterations = false;

    /**
     * Endless mode does not reset counter, iterations or step, so onTick receives whatever an
     * earlier counted start left in them.
     */
    public void start(long interval, AsyncTimerCallback asyncTimerCallback) {
        limitIterations = false;
        this.interval = interval;
        this.asyncTimerCallback = asyncTimerCallback;
        startTimer();
    }

    public void start(long interval, long iterations, long step, AsyncTimerCallback asyncTimerCallback) {
        limitIterations = true;
        this.interval = interval;
        this.iterations = iterations;
        this.step = step;
        this.counter = 0;
        this.asyncTimerCallback = asyncTimerCallback;
        startTimer();
    }

    private void startTimer(){
        if(running) {
            stop();
        }
        running = true;
        timer = new Timer();
        asyncTimerTask = new AsyncTimerTask();
        // A delay of 0 makes the first run immediate, and later runs follow every interval
        // milliseconds.
        timer.schedule(asyncTimerTask, 0, interval);
    }

    public void stop(){
        if(timer != null) {
            timer.cancel();
            asyncTimerTask = null;
            running = false;
        }
    }

    public boolean isRunning(){
        return running;
    }

    private class AsyncTimerTask extends TimerTask {

        /**
         * Created on the thread that calls start, which must have a Looper; callbacks therefore
         * run on that thread rather than on the Timer thread.
         */
        private Handler handler = new Handler();

        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(asyncTimerCallback != null) {
                        if(limitIterations) {
                            // Example with iterations 3 and step 1: ticks see counter 0, 1 and 2,
                            // then the fourth run sees 3, calls onFinish and cancels the Timer.
                            if(counter >= iterations) {
                                asyncTimerCallback.onFinish();
                                timer.cancel();
                            } else {
                                asyncTimerCallback.onTick(interval, iterations, step, counter);
                            }
                            counter += step;
                        } else {
                            asyncTimerCallback.onTick(interval, iterations, step, counter);
                        }
                    }
                }
            });

        }
    }


}
