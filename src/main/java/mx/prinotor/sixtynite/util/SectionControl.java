/*
 * Turns a view holding a csIcon image and a csText label into a two-state toggle. Off, it is
 * fromDpi pixels wide with the label hidden, a minus icon and the principal half-circle
 * background. On, it widens to toDpi, shows the label and switches to a check icon and the button
 * background. Both toogle methods route to on() or off(), which resize the view, swap drawables
 * and then tell the optional OnToogleListener the new state.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mx.prinotor.sixtynite.R;

public class SectionControl
{
	private Context context;

	private View control;
	private ImageView icon;

	private TextView text;

	private int fromDpi;
	private int toDpi;

	private boolean active;

	private OnToogleListener onToogleListener;

	/**
	 * Starts in the off size with the label hidden, but sets no drawables; the icon and background
	 * come from the layout until off() first runs.
	 */
	public SectionControl(View control, int fromDpi, int toDpi, Context context)
	{
		this.context = context;
		this.fromDpi = fromDpi;
		this.toDpi = toDpi;

		this.control = control;

		this.active = false;

		this.text = control.findViewById(R.id.csText);
		this.text.setVisibility(View.GONE);

		this.icon = control.findViewById(R.id.csIcon);

		this.control.getLayoutParams().width = this.fromDpi;
		this.control.requestLayout();
	}

	public void toogle(boolean flag)
	{
		if(flag)
			on();
		else
			off();
	}

	/**
	 * Decides from the current layout width rather than from active: a width equal to fromDpi
	 * counts as off, and anything else as on. If fromDpi equals toDpi, every call switches on.
	 */
	public void toogle()
	{
		if(this.control.getLayoutParams().width == fromDpi)
		{
			on();
		}
		else
		{
			off();
		}
	}

	private void on()
	{
		this.active = true;

		this.control.getLayoutParams().width = this.toDpi;
		this.control.requestLayout();

		this.text.setVisibility(View.VISIBLE);

		// Lollipop added getDrawable with a theme argument; older releases use the themeless
		// calls.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			this.control.setBackground(context.getResources().getDrawable(R.drawable.half_circle_btn, this.context.getTheme()));
			this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_s, this.context.getTheme()));
		}
		else
		{
			this.control.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.half_circle_btn));
			this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_s));
		}

		// Fires after the view has changed, and on every call, even when the control was already
		// on.
		if(onToogleListener != null)
			this.onToogleListener.onToogle(true);
	}

	private void off()
	{
		this.active = false;

		this.control.getLayoutParams().width = this.fromDpi;
		this.control.requestLayout();

		this.text.setVisibility(View.GONE);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			this.control.setBackground(context.getResources().getDrawable(R.drawable.half_circle_principal, this.context.getTheme()));
			this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_minus, this.context.getTheme()));
		}
		else
		{
			this.control.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.half_circle_principal));
			this.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_minus));
		}

		if(onToogleListener != null)
			this.onToogleListener.onToogle(false);
	}

	public void setOnToogleListener(OnToogleListener onToogleListener) {
		this.onToogleListener = onToogleListener;
	}

	public boolean isActive() {
		return active;
	}

	public interface OnToogleListener
	{
		public void onToogle(boolean flag);
	}
}
