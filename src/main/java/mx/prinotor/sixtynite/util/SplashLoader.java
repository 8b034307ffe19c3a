/*
 * Runs a splash screen: startLoader shows the first splash image and a row of five circles, each
 * pulsed by its own TimerTask on one shared Timer. An AsyncTimer swaps in the second splash image
 * when it finishes. The timer tasks hand each animation to a Handler, so views change on the
 * thread that created the loader. stopLoader hides everything, sets the stopped flag that blocks
 * the late image swap, and cancels the Timer.
 */
package mx.prinotor.sixtynite.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.timer.AsyncTimer;
import mx.prinotor.sixtynite.timer.AsyncTimerCallback;

public class SplashLoader
{
	private Activity context;

	private View circle1;
	private View circle2;
	private View circle3;
	private View circle4;
	private View circle5;

	private ImageView ivSplashscreen;
	private ImageView ivSplashscreenp;

	private Timer timerLoader;

	/**
	 * It is created with the constructing thread's Looper, so the loader must be built on a thread
	 * that has one, normally the main thread.
	 */
	private Handler handler = new Handler();

	private View llSplashsloader;

	private MyTimerTask circle1Task;
	private MyTimerTask circle2Task;
	private MyTimerTask circle3Task;
	private MyTimerTask circle4Task;
	private MyTimerTask circle5Task;

	private boolean stopped;

	private AsyncTimer asyncTimerInit;

	public SplashLoader(Activity context)
	{
		this.context = context;

		this.circle1 = context.findViewById(R.id.circle1);
		this.circle2 = context.findViewById(R.id.circle2);
		this.circle3 = context.findViewById(R.id.circle3);
		this.circle4 = context.findViewById(R.id.circle4);
		this.circle5 = context.findViewById(R.id.circle5);

		this.ivSplashscreen = context.findViewById(R.id.splashscreen);
		this.ivSplashscreenp = context.findViewById(R.id.splashscreenp);

		this.llSplashsloader = context.findViewById(R.id.splasloader);

		// A cancelled java.util.Timer refuses new tasks, so this instance cannot start again after
		// stopLoader.
		this.timerLoader = new Timer();
	}

	public void startLoader()
	{
		this.stopped = false;

		this.ivSplashscreenp.setVisibility(View.GONE);
		this.ivSplashscreen.setVisibility(View.VISIBLE);
		this.llSplashsloader.setVisibility(View.VISIBLE);

		// Each new task shrinks its circle to zero scale in its constructor, so all circles start
		// invisible.
		this.circle1Task = new MyTimerTask(circle1);
		this.circle2Task = new MyTimerTask(circle2);
		this.circle3Task = new MyTimerTask(circle3);
		this.circle4Task = new MyTimerTask(circle4);
		this.circle5Task = new MyTimerTask(circle5);

		// Starts are 200 ms apart from 2 s on, with an 800 ms period, so the circles pulse in a
		// wave; each full grow-and-shrink takes 1600 ms.
		this.timerLoader.schedule(this.circle1Task, 2000, 800);
		this.timerLoader.schedule(this.circle2Task, 2200, 800);
		this.timerLoader.schedule(this.circle3Task, 2400, 800);
		this.timerLoader.schedule(this.circle4Task, 2600, 800);
		this.timerLoader.schedule(this.circle5Task, 2800, 800);

		asyncTimerInit = new AsyncTimer();

		asyncTimerInit.start(AsyncTimer.TIME_SECOND, 1L, 1L, new AsyncTimerCallback() {
			@Override
			public void onTick(long interval, long iterations, long step, long counter)
			{

			}

			@Override
			public void onFinish()
			{
				// Skipped once stopLoader has run, so a late finish does not bring the splash
				// views back.
				if(!stopped)
				{
					llSplashsloader.setVisibility(View.VISIBLE);
					ivSplashscreenp.setVisibility(View.VISIBLE);
					ivSplashscreen.setVisibility(View.GONE);
				}
			}
		});
	}

	public void stopLoader()
	{
		this.stopped = true;

		this.llSplashsloader.setVisibility(View.GONE);
		this.ivSplashscreenp.setVisibility(View.GONE);
		this.ivSplashscreen.setVisibility(View.GONE);

		this.timerLoader.cancel();
	}

	private class MyTimerTask extends TimerTask
	{
		/**
		 * True while the circle is shrunk; each tick flips it, alternating grow and shrink.
		 */
		private Boolean hide = true;
		private View view;

		MyTimerTask(View view)
		{
			this.view = view;
			this.scaleView(this.view, 1, 0, 1);
		}

		@Override
		public void run()
		{
			// A TimerTask runs on the Timer's background thread, so the animation is posted to the
			// Handler.
			handler.post(new Runnable() {
				public void run()
				{
					if(MyTimerTask.this.hide)
					{
						scaleView(MyTimerTask.this.view, 0, 1, 800);
						MyTimerTask.this.hide = !MyTimerTask.this.hide;
					}
					else
					{
						scaleView(MyTimerTask.this.view, 1, 0, 800);
						MyTimerTask.this.hide = !MyTimerTask.this.hide;
					}
				}
			});
		}

		public void scaleView(View v, float startScale, float endScale, long duration) {
			Animation anim = new ScaleAnimation(
					startScale, endScale, // Start and end values for the X axis scaling
					startScale, endScale, // Start and end values for the Y axis scaling
					Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
					Animation.RELATIVE_TO_SELF, 0.5f); // Pivot point of Y scaling
			anim.setFillAfter(true); // Needed to keep the result of the animation
			anim.setDuration(duration);
			v.startAnimation(anim);
		}
	}
}
