/*
 * Drives a two-thumb range picker: two thumb views share a parent with a bar spanning between
 * their centres. Positions are whole units between minUnits and maxUnits, shown as hours or prices
 * after multiplying by factor. Configuration setters must run before init(), which waits for
 * layout to measure the parent, places the thumbs at the default units and installs one
 * TouchListener per thumb. Each TouchListener moves its thumb freely while dragging and on release
 * snaps it to a unit on the correct side of the other thumb. It reports that unit through
 * OnValueChangeListener, which updates initValue or endValue and the label.
 */
package mx.prinotor.sixtynite.util;

import android.content.ClipData;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import mx.prinotor.sixtynite.R;

public class Slider
{
	/**
	 * setSliderType accepts only these two values; HOURS is the default.
	 */
	public static final int SLIDER_TYPE_HOURS = 1;
	public static final int SLIDER_TYPE_PRICE = 2;

	private View slider;
	private View rlSlideLeft;
	private View rlSlideRight;
	private View rlSlideRange;
	private View parentView;

	private int viewWidth;
	private int parentViewWidth;
	private int blockWidth;

	private int initValue = 0;
	private int endValue = 0;
	private int sliderType = SLIDER_TYPE_HOURS;
	private TextView tvSliderText;

	/**
	 * The defaults give 24 blocks across the parent and units 1 to 12, so each unit covers two
	 * blocks.
	 */
	private int steps = 24;
	private int maxUnits = 12;
	private int minUnits = 1;
	private int factor = 1;

	private int defaultInit = 4;
	private int defaultEnd = 8;

	private Context context;

	private OnTouchListener onTouchListener;

	private boolean enabled = true;

	public Slider(View slider, Context context)
	{
		this.context = context;

		this.slider = slider;

		this.rlSlideLeft = slider.findViewById(R.id.rlSlideLeft);
		this.rlSlideRight = slider.findViewById(R.id.rlSlideRight);
		this.rlSlideRange = slider.findViewById(R.id.rlSlideRange);

		this.tvSliderText = slider.findViewById(R.id.tvSliderText);

		// Starts dimmed and without thumb listeners; init() enables it.
		setEnabled(false);
	}

	/**
	 * Enabled/Disabled the slider
	 */
	public void setEnabled(boolean enable)
	{
		this.enabled = enable;

		if(this.enabled)
		{
			this.slider.setAlpha(1);

			setListeners();

			this.tvSliderText.setTextColor(context.getResources().getColor(R.color.grayll));
		}
		else
		{
			this.slider.setAlpha((float)0.3);

			deleteListeners();

			this.tvSliderText.setTextColor(context.getResources().getColor(R.color.backgroundApp3));
		}

		// Raises both thumbs in their parent's drawing order so they stay above the range bar,
		// with the right thumb on top.
		this.rlSlideLeft.bringToFront();
		this.rlSlideRight.bringToFront();
	}

	/**
	 * Set the number of blocks the line in the slider holds
	 */
	public void setSteps(int steps)
	{
		this.steps = steps;
	}

	/**
	 * Establish the maximun and the minimun units the slider can hold
	 */

	public void setMinMaxUnits(int minUnits, int maxUnits)
	{
		this.maxUnits = maxUnits;
		this.minUnits = minUnits;
	}

	/**
	 * Clamps in a fixed order against the current bounds, so call setMinMaxUnits first. With units
	 * 1 to 12, (0, 15) becomes (1, 12) and (12, 12) becomes (11, 12); the end always lands past
	 * the start.
	 */
	public void setDefaultValues(int defaultInit, int defaultEnd)
	{
		if(defaultInit < this.minUnits)
			defaultInit = this.minUnits;

		if(defaultEnd > this.maxUnits)
			defaultEnd = this.maxUnits;

		if(defaultInit >= this.maxUnits)
			defaultInit = this.maxUnits - 1;

		if(defaultEnd <= defaultInit)
			defaultEnd = defaultInit + 1;

		this.defaultInit = defaultInit;
		this.defaultEnd = defaultEnd;
	}

	/**
	 * Initialize all necesary elements
	 */
	public void init()
	{
		// **********************************************************************************
		// Set the drag listener
		// **********************************************************************************
		this.rlSlideLeft.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// Create a new ClipData.
				String[] clipDescription = {"text/plain"};
				// The thumb's tag becomes both the clip label and its plain-text item, so the tag
				// must be a CharSequence.
				ClipData.Item item = new ClipData.Item((CharSequence) v.getTag());
				ClipData dragData = new ClipData(v.getTag().toString(), clipDescription, item);

				// Instantiates the drag shadow builder.
				View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);

				// Starts the drag
				v.startDrag(dragData,myShadow,v, 0);

				return true;
			}
		});

		// **********************************************************************************
		// Calculate needed sizes
		// **********************************************************************************
		this.rlSlideRight.setTag("rlSlideRight");

		// Sizes are read in a posted runnable because widths are only known after layout; until it
		// runs, blockWidth and viewWidth are zero.
		this.rlSlideRight.post(new Runnable() {
			public void run() {
				viewWidth = rlSlideLeft.getWidth();

				// Get parent container size
				parentView = (View)rlSlideRight.getParent();

				parentViewWidth = parentView.getWidth();

				// Calculate one block(unit) size
				blockWidth = parentViewWidth/ steps;

				// **********************************************************************************
				// Initialize left slide
				// **********************************************************************************
				RelativeLayout.LayoutParams lpLeftSlide = (RelativeLayout.LayoutParams)rlSlideLeft.getLayoutParams();

				// blockWidth is the parent width divided by steps with the remainder dropped, so
				// 730 px over 24 steps gives 30 px blocks.
				lpLeftSlide.leftMargin = getMargin(defaultInit);

				initValue = defaultInit;

				rlSlideLeft.setLayoutParams(lpLeftSlide);

				// **********************************************************************************
				// Initialize right slide
				// **********************************************************************************
				RelativeLayout.LayoutParams lpRightSlide = (RelativeLayout.LayoutParams)rlSlideRight.getLayoutParams();

				lpRightSlide.leftMargin = getMargin(defaultEnd);

				endValue = defaultEnd;

				rlSlideRight.setLayoutParams(lpRightSlide);

				// **********************************************************************************
				// Set text and range values
				// **********************************************************************************
				tvSliderText.setText(getString());

				RelativeLayout.LayoutParams lpSlideRange = (RelativeLayout.LayoutParams)rlSlideRange.getLayoutParams();

				// The bar starts at the left thumb's centre and is as wide as the gap between the
				// thumbs' left edges. That gap equals the distance between their centres because
				// both thumbs are treated as viewWidth wide.
				lpSlideRange.leftMargin = lpLeftSlide.leftMargin + (viewWidth/2);
				lpSlideRange.width = lpRightSlide.leftMargin - lpLeftSlide.leftMargin;

				rlSlideRange.setLayoutParams(lpSlideRange);

				// Listeners are rebuilt here because each TouchListener copies the sizes when it
				// is created. The setEnabled(true) at the end of init() runs before this runnable,
				// while the sizes are still zero.
				setListeners();
			}
		});

		setEnabled(true);
	}

	private void deleteListeners()
	{
		this.rlSlideLeft.setOnTouchListener(null);
		this.rlSlideRight.setOnTouchListener(null);
	}

	/**
	 * Initialize listeners
	 */
	private void setListeners()
	{
		// **********************************************************************************
		// Initialize listener for left slide
		// **********************************************************************************
		this.rlSlideLeft.setOnTouchListener(new TouchListener(1, blockWidth, parentViewWidth, viewWidth, rlSlideRange, rlSlideRight, maxUnits, minUnits, enabled, new OnValueChangeListener() {
			@Override
			public void onValueChange(int value) {
				initValue = value;

				tvSliderText.setText(getString());
			}
		}, new OnTouchListener() {
			@Override
			public void onTouch() {
				if(onTouchListener != null)
					onTouchListener.onTouch();
			}
		}));

		// **********************************************************************************
		// Initialize listener for right slide
		// **********************************************************************************
		this.rlSlideRight.setOnTouchListener(new TouchListener(2, blockWidth, parentViewWidth, viewWidth, rlSlideRange, rlSlideLeft, maxUnits, minUnits, enabled, new OnValueChangeListener()
		{
			@Override
			public void onValueChange(int value)
			{
				endValue = value;

				tvSliderText.setText(getString());
			}
		}, new OnTouchListener() {
			@Override
			public void onTouch() {
				if(onTouchListener != null)
					onTouchListener.onTouch();
			}
		}));

		// **********************************************************************************
		// Initialize listener for the slider
		// **********************************************************************************
		this.slider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only notifies; returning false leaves the event unconsumed.
				if(onTouchListener != null)
					onTouchListener.onTouch();

				return false;
			}
		});
	}

	/**
	 * Get the left margin a slide should have
	 */
	private int getMargin(int unit)
	{
		// Unit u is centred at block boundary 2u - 1, the middle of its two blocks. With 30 px
		// blocks and a 40 px thumb, unit 8 gives 30 * 15 - 20 = 430. Unlike
		// TouchListener.getMargin, this neither clamps nor notifies.
		int margin = blockWidth * ((unit*2)-1);

		margin -= viewWidth/2;

		return margin;
	}

	/**
	 * Get the text the slider should show
	 */
	private String getString()
	{
		// Hours read like "4 - 8 hrs". Prices add a plus sign when the end is at maxUnits, so
		// factor 500 with units 2 and 12 out of 12 reads "$1,000 - $6,000+", using the default
		// locale's grouping.
		return (this.sliderType == SLIDER_TYPE_HOURS) ? (String.valueOf(initValue*factor) + " - " + String.valueOf(endValue*factor) + " hrs") : "$"+priceWithDecimal((double) (initValue*factor)) + " - $" +priceWithDecimal((double) (endValue*factor)) + ((endValue == maxUnits) ? "+" : "");
	}

	/**
	 * Format the price
	 */
	private String priceWithDecimal(Double price) {
		// The pattern groups thousands and has no fraction digits, so prices print as whole
		// numbers.
		DecimalFormat formatter = new DecimalFormat("###,###,###");
		return formatter.format(price);
	}

	public interface OnValueChangeListener
	{
		public void onValueChange(int value);
	}

	public interface OnTouchListener
	{
		public void onTouch();
	}

	/**
	 * Handles one thumb: slideBlock 1 marks the left thumb, and any other value the right. Sizes,
	 * limits and enabled are copied at construction, so a change to any of them takes effect only
	 * when setListeners builds a new instance.
	 */
	public static class TouchListener implements View.OnTouchListener
	{
		/**
		 * prevX holds the raw screen X of the last handled event, which turns each move into a
		 * delta.
		 */
		int prevX;
		int prevY;
		int viewWidth;
		int parentViewWidth;
		int blockWidth;

		/**
		 * Minimum left margin applied by getMargin. It is set only on ACTION_UP, from half the
		 * other thumb's layout width, and is 0 until then.
		 */
		private int slideWidth;

		private View rlSlideRange;
		private View otherView;

		private int slideBlock;

		private int maxUnits;
		private int minUnits;

		private boolean enabled;

		private Slider.OnValueChangeListener onValueChangeListener;

		private Slider.OnTouchListener onTouchListener;

		public TouchListener(int slideBlock, int blockWidth, int parentViewWidth, int viewWidth, View rlSlideRange, View otherView, int maxUnits, int minUnits, boolean enabled, OnValueChangeListener onValueChangeListener, OnTouchListener onTouchListener)
		{
			this.onTouchListener = onTouchListener;
			this.slideBlock = slideBlock;
			this.blockWidth = blockWidth;
			this.parentViewWidth = parentViewWidth;
			this.viewWidth = viewWidth;
			this.rlSlideRange = rlSlideRange;
			this.otherView = otherView;
			this.onValueChangeListener = onValueChangeListener;

			this.maxUnits = maxUnits;
			this.minUnits = minUnits;

			this.enabled = enabled;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			RelativeLayout.LayoutParams lParamsRange = (RelativeLayout.LayoutParams) this.rlSlideRange.getLayoutParams();

			int x;
			int leftMargin;

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if(this.enabled)
					{
						this.prevX = (int) event.getRawX();
						this.prevY = (int) event.getRawY();

						// Negative bottom and right margins of twice the thumb's size give it
						// room, so RelativeLayout does not shrink it as the left margin pushes it
						// toward the parent's edge.
						lParams.bottomMargin = view.getHeight() * -2;
						lParams.rightMargin = view.getWidth() * -2;
						view.setLayoutParams(lParams);
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if(this.enabled)
					{
						this.prevY = (int) event.getRawY();

						x = (int) event.getRawX();

						// The thumb follows the finger by the raw delta with no limits; bounds and
						// ordering are applied only when the touch ends.
						x = x-this.prevX;

						lParams.leftMargin += x;

						this.prevX = (int) event.getRawX();

						view.setLayoutParams(lParams);

						adjustRangeSize(lParams, lParamsRange);
					}

					break;
				case MotionEvent.ACTION_UP:{
					if(this.enabled)
					{
						RelativeLayout.LayoutParams lParamsOtherSlider = (RelativeLayout.LayoutParams) this.otherView.getLayoutParams();

						int thisUnit;
						// Converts a margin back to the unit whose centre is nearest, as getMargin
						// places it. A margin of 190 with 30 px blocks and a 40 px thumb gives
						// (190 + 20 + 30) / 30 / 2 = 4.
						int otherUnit = (lParamsOtherSlider.leftMargin + viewWidth/2 + blockWidth) / blockWidth / 2;

						this.slideWidth = lParamsOtherSlider.width/2;

						// Adds any movement since the last ACTION_MOVE before converting the
						// margin to a unit.
						int lastTouch = (int) event.getRawX() - this.prevX;

						leftMargin = lParams.leftMargin + lastTouch;

						thisUnit = (leftMargin + viewWidth/2 + blockWidth) / blockWidth / 2;

						// Keeps the thumbs apart: the left one lands at least one unit below the
						// other, and the right one at least one unit above. With the right thumb
						// on unit 8, dropping the left one on unit 9 puts it on 7. getMargin then
						// clamps the result to minUnits..maxUnits.
						if(this.slideBlock == 1 && thisUnit >= otherUnit)
							thisUnit = otherUnit-1;
						else if(this.slideBlock != 1 && thisUnit <= otherUnit)
							thisUnit = otherUnit+1;

						lParams.leftMargin = getMargin(thisUnit);

						view.setLayoutParams(lParams);

						adjustRangeSize(lParams, lParamsRange);
					}

					// Only a release reports a touch to the outer listener; ACTION_CANCEL does
					// not.
					if(this.onTouchListener != null)
						this.onTouchListener.onTouch();

					break;
				}
				case MotionEvent.ACTION_CANCEL:
					if(this.enabled)
					{
						RelativeLayout.LayoutParams lParamsOtherSlider = (RelativeLayout.LayoutParams) this.otherView.getLayoutParams();

						int thisUnit;
						// Same snapping as ACTION_UP, but slideWidth keeps its last value.
						int otherUnit = (lParamsOtherSlider.leftMargin + viewWidth/2 + blockWidth) / blockWidth / 2;

						int lastTouch = (int) event.getRawX() - this.prevX;

						leftMargin = lParams.leftMargin + lastTouch;

						thisUnit = (leftMargin + viewWidth/2 + blockWidth) / blockWidth / 2;

						if(this.slideBlock == 1 && thisUnit >= otherUnit)
							thisUnit = otherUnit-1;
						else if(this.slideBlock != 1 && thisUnit <= otherUnit)
							thisUnit = otherUnit+1;

						lParams.leftMargin = getMargin(thisUnit);

						view.setLayoutParams(lParams);

						adjustRangeSize(lParams, lParamsRange);
					}

					break;
				default:
					return false;
			}

			return true;
		}

		/**
		 * Move the selected blocks when sliding
		 */
		private void adjustRangeSize(RelativeLayout.LayoutParams lParams, RelativeLayout.LayoutParams lParamsRange)
		{
			// The range always starts at the left thumb's centre. The thumb being dragged decides
			// which params are live and which are read from otherView.
			if(this.slideBlock ==  1)
			{
				lParamsRange.leftMargin = lParams.leftMargin + (viewWidth/2);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) otherView.getLayoutParams();

				lParamsRange.width = lp.leftMargin - lParams.leftMargin;

				this.rlSlideRange.setLayoutParams(lParamsRange);
			}
			else
			{
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) otherView.getLayoutParams();

				lParamsRange.leftMargin = lp.leftMargin + (viewWidth/2);

				lParamsRange.width = lParams.leftMargin - lp.leftMargin;

				this.rlSlideRange.setLayoutParams(lParamsRange);
			}
		}

		/**
		 * Get the margin to get the desired position
		 */
		private int getMargin(int unit)
		{
			// Clamps the unit to the configured range and reports it to the value listener before
			// the pixel margin is computed. The slideWidth floor is applied to the margin only.
			int max = this.maxUnits;
			int min = this.minUnits;

			unit = (unit > max) ? max : unit;
			unit = (unit < min) ? min : unit;

			if(onValueChangeListener != null)
				this.onValueChangeListener.onValueChange(unit);

			int margin = this.blockWidth * ((unit*2)-1);

			margin -= viewWidth/2;

			margin = (margin < this.slideWidth) ? this.slideWidth : margin;

			return margin;
		}
	}

	/**
	 * Establish the type of information the slider is going to hold
	 */
	public void setSliderType(int sliderType)
	{
		// Any other value is ignored and the current type stays.
		if(sliderType == SLIDER_TYPE_HOURS || sliderType == SLIDER_TYPE_PRICE)
		{
			this.sliderType = sliderType;
		}
	}

	/**
	 * Set the number the actual unit number is going to be multiplied
	 */
	public void setFactor(int factor)
	{
		this.factor = factor;
	}

	/**
	 * Set the listener for touch
	 */
	public void setOnTouchListener(OnTouchListener onTouchListener)
	{
		this.onTouchListener = onTouchListener;
	}

	/**
	 * Get the minimun value with the factor applied
	 */
	public int getMinValue()
	{
		// Both getters return 0 until init's posted runnable sets the units.
		return this.initValue * this.factor;
	}

	/**
	 * Get the maximun value with the factor applied
	 */
	public int getMaxValue()
	{
		return this.endValue * this.factor;
	}
}
