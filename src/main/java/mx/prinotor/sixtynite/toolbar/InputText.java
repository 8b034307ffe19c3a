/*
 * EditText that swaps its left and right compound icons between search, my-location and close
 * states. It remembers which kind of result it last showed, so a cancel can restore it. init must
 * run first to load the icons. Callers then use isTouchRight and changeRightDrawable to turn a tap
 * on the right icon into either a cancel or a switch to my location.
 */
package mx.prinotor.sixtynite.toolbar;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mx.prinotor.sixtynite.R;

public class InputText extends EditText implements View.OnKeyListener, TextView.OnEditorActionListener {

    private Drawable locationActiveIcon;
    private Drawable searchIcon;
    private Drawable locationIcon;
    private Drawable closeIcon;

    private SearchResult lastSearchResultOk;
    /**
     * Restored by cancelState when the last result shown was a search result.
     */
    private SearchResult lastSearchResult;
    /**
     * Starts true and turns false only in setSearchResult, which also sets lastSearchResult, so
     * cancelState never reads a null search result.
     */
    private Boolean isLocationResult = true;

    /**
     * Index of the right drawable in getCompoundDrawables, which orders them left, top, right,
     * bottom.
     */
    final int DRAWABLE_RIGHT = 2;



    public InputText(Context context) {
        super(context);
    }

    public InputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(attrs);
    }

    public void init() {
        searchIcon = getResources().getDrawable(R.drawable.search);
        locationActiveIcon = getResources().getDrawable(R.drawable.location_icon_active);
        closeIcon = getResources().getDrawable(R.drawable.close);
        locationIcon = getResources().getDrawable(R.drawable.location_icon);
        setOnlySearchIcon();


    }

    /**
     * Shows the key code in a toast and returns false, leaving the event unconsumed.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

            Toast.makeText(getContext(),"msg "+keyCode,Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The threshold reduces to getRight() minus half the icon width: with getRight() at 500 and a
     * 40 px icon, an x of 480 or more counts.
     */
    public boolean isTouchRight(float x){

        Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
        if (drawableRight != null && x >= (getRight() - drawableRight.getBounds().width() + (drawableRight.getBounds().width()/2))) {
            return true;
        }
        return false;
    }

    /**
     * Requires a non-null right icon and requires both icons to be BitmapDrawable, or the casts
     * and getBitmap fail; returns 1 after a cancel and 2 after switching to my location.
     */
    public int changeRightDrawable() {
        Drawable rigthIcon = getCompoundDrawables()[DRAWABLE_RIGHT];
        BitmapDrawable rightBitmapIcon = (BitmapDrawable) rigthIcon;
        BitmapDrawable closeIconBitmap = (BitmapDrawable) closeIcon;

        if(rightBitmapIcon.getBitmap().equals(closeIconBitmap.getBitmap())){
            //se cancelo la búsqueda.
            this.cancelState();
            return 1;
        }else{
            this.setMyLocationResult();
            return 2;
        }
    }

    public void setDefaultIcons(){
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, locationIcon, null);
    }

    public void setActivetDefaultIcons(){
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, locationActiveIcon, null);
    }

    public void setOnlySearchIcon(){
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null,null, null);
    }

    public void setSearchAndCloselIcon(){
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, closeIcon, null);
    }

    /**
     * Shows the chosen address with the default icons and records the result for later cancels.
     */
    public void setSearchResult(SearchResult searchResult){
        setText(searchResult.getAddress(), TextView.BufferType.EDITABLE);
        setDefaultIcons();
        clearFocus();
        lastSearchResult = searchResult;
        isLocationResult = false;
    }

    public void setMyLocationResult(){
        setText("");
        setHint(getResources().getString(R.string.my_location));
        setActivetDefaultIcons();
        clearFocus();
        isLocationResult = true;
    }

    /**
     * Shows the close icon, so the next right-edge tap reaches cancelState through
     * changeRightDrawable.
     */
    public void setEditState(){
        setText("", TextView.BufferType.EDITABLE);
        setHint(getResources().getString(R.string.search_edit_text_hint));
        setSearchAndCloselIcon();
    }

    public void cancelState() {
        if(isLocationResult){
            setText("");
            setHint(getResources().getString(R.string.my_location));
            setActivetDefaultIcons();
        }else{
            setText(lastSearchResult.getAddress(), TextView.BufferType.EDITABLE);
            setDefaultIcons();
        }
        clearFocus();
    }

    private void setAttributes(AttributeSet attrs) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            return true;
        } else {
            return false;
        }
    }
}
