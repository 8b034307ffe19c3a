/*
 * Four-button bottom bar with icons and labels, where buttons can be highlighted and taps report a
 * position from 1 to 4. init inflates the layout and gives each button its icon, label and lilac
 * tint; setSelectedButton turns a chosen button white. Buttons do nothing until
 * setOnBottomNavigatorClick attaches their handlers. slideUp and slideDown delegate to the shared
 * Animation helper.
 */
package mx.prinotor.sixtynite.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.animation.Animation;

public class CmpBottomNavigator extends FrameLayout {

    private ViewGroup bnButton1;
    private ViewGroup bnButton2;
    private ViewGroup bnButton3;
    private ViewGroup bnButton4;
    /**
     * Set at the end of init and used by activeButton for ContextCompat colors.
     */
    private Context context;
    private OnBottomNavigatorClick onBottomNavigatorClick;

    /**
     * 1 to 4 select a button; the default 0 selects none.
     */
    private int selectedButton;

    public CmpBottomNavigator(Context context) {
        super(context);
        init(context);
    }

    public CmpBottomNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CmpBottomNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All four buttons share one item layout, so each icon and label is found inside its own
     * button by the same ids cbnb_icon and cbnb_text.
     */
    public void init(Context context){
        View.inflate(context, R.layout.cmp_bottom_navigator, this);

        bnButton1 = findViewById(R.id.bnButton1);
        ImageView bnButton1Icon = bnButton1.findViewById(R.id.cbnb_icon);
        bnButton1Icon.setImageResource(R.drawable.ic_map_marker_circle_white_24dp);
        // SRC_ATOP tints the icon's drawn pixels lilac while keeping its shape; activeButton later
        // swaps this tint for white.
        bnButton1Icon.setColorFilter(ContextCompat.getColor(context, R.color.lilac), PorterDuff.Mode.SRC_ATOP);
        TextView b1Text = bnButton1.findViewById(R.id.cbnb_text);
        b1Text.setText(getResources().getString(R.string.closeness));
        b1Text.setTextColor(getResources().getColor(R.color.lilac));
        bnButton2 = findViewById(R.id.bnButton2);
        ImageView bnButton2Icon = bnButton2.findViewById(R.id.cbnb_icon);
        bnButton2Icon.setImageResource(R.drawable.search);
        bnButton2Icon.setColorFilter(ContextCompat.getColor(context, R.color.lilac), PorterDuff.Mode.SRC_ATOP);
        TextView b2Text = bnButton2.findViewById(R.id.cbnb_text);
        b2Text.setText(getResources().getString(R.string.search));
        b2Text.setTextColor(getResources().getColor(R.color.lilac));
        bnButton3 = findViewById(R.id.bnButton3);
        ImageView bnButton3Icon = bnButton3.findViewById(R.id.cbnb_icon);
        bnButton3Icon.setImageResource(R.drawable.ic_favorites);
        bnButton3Icon.setColorFilter(ContextCompat.getColor(context, R.color.lilac), PorterDuff.Mode.SRC_ATOP);
        TextView b3Text = bnButton3.findViewById(R.id.cbnb_text);
        b3Text.setText(getResources().getString(R.string.action_my_favorites));
        b3Text.setTextColor(getResources().getColor(R.color.lilac));
        bnButton4 = findViewById(R.id.bnButton4);
        ImageView bnButton4Icon = bnButton4.findViewById(R.id.cbnb_icon);
        bnButton4Icon.setImageResource(R.drawable.ic_account);
        bnButton4Icon.setColorFilter(ContextCompat.getColor(context, R.color.lilac), PorterDuff.Mode.SRC_ATOP);
        TextView b4Text = bnButton4.findViewById(R.id.cbnb_text);
        b4Text.setText(getResources().getString(R.string.action_my_account));
        b4Text.setTextColor(getResources().getColor(R.color.lilac));
        // The tinting above uses the init parameter directly; activeButton reads this field, so it
        // works only after init has run.
        this.context = context;
    }

    /**
     * Only sets white and never resets other buttons to lilac, so calling setSelectedButton with 1
     * and then 2 leaves both white.
     */
    private void activeButton(ViewGroup button){
        ImageView icon = button.findViewById(R.id.cbnb_icon);
        icon.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
        TextView text = button.findViewById(R.id.cbnb_text);
        text.setTextColor(getResources().getColor(R.color.white));
    }

    public void setSelectedButton(int selectedButton) {
        this.selectedButton = selectedButton;
        // Values outside 1 to 4 match no case, so nothing changes on screen though the field still
        // takes the value.
        switch (this.selectedButton){
            case 1:
                activeButton(bnButton1);
                break;
            case 2:
                activeButton(bnButton2);
                break;
            case 3:
                activeButton(bnButton3);
                break;
            case 4:
                activeButton(bnButton4);
                break;
        }
    }

    /**
     * Follows Animation's tag rule: the tag becomes false here and true in slideUp, replacing any
     * tag set elsewhere.
     */
    public void slideDown(){
        Animation.slideDown(this);
    }

    public void slideUp(){
        Animation.slideUp(this);
    }

    /**
     * Each listener captures the parameter, so a later call replaces all four handlers; passing
     * null makes every tap throw a NullPointerException.
     */
    public void setOnBottomNavigatorClick(final OnBottomNavigatorClick onBottomNavigatorClick) {
        this.onBottomNavigatorClick = onBottomNavigatorClick;
        bnButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomNavigatorClick.onClick(v, 1);
            }
        });
        bnButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomNavigatorClick.onClick(v, 2);
            }
        });
        bnButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomNavigatorClick.onClick(v, 3);
            }
        });
        bnButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBottomNavigatorClick.onClick(v, 4);
            }
        });
    }


    /**
     * position is the 1-based button index, the same numbering setSelectedButton uses.
     */
    public interface OnBottomNavigatorClick{
        void onClick(View view, int position);
    }
}
