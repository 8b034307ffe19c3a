/*
 * App toolbar installed as the activity's support action bar, in one of two setups. init shows the
 * search container and wires the InputText and the map button. initSimpleToolbar hides the search
 * and shows the logo instead. Search methods delegate to InputText and record a status code. A
 * share menu item, once built in onCreateOptionsMenu, carries a plain-text intent whose text is
 * messageShare and is refreshed when that text changes.
 */
package mx.prinotor.sixtynite.toolbar;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import mx.prinotor.sixtynite.R;

public class Toolbar extends androidx.appcompat.widget.Toolbar {

    /**
     * Status codes returned by getStatus: init sets STATUS_INIT, cancelSearch sets STATUS_CANCEL
     * and setInputTextEditableState sets STATUS_EDIT.
     */
    public static int STATUS_INIT = 0;
    public static int STATUS_EDIT = 1;
    public static int STATUS_CANCEL = 2;
    public static int STATUS_DISABLED = -1;

    /**
     * Read only in onCreateOptionsMenu, to set the share item's visibility.
     */
    private boolean showShareBtn;

    private String messageShare = "";
    private View vSearchContainer;
    private InputText inputText;
    private int status;
    private View btnMap;
    private final String[] INTENT_FILTER = { "com.whatsapp",
            "com.facebook.orca", "com.twitter.android",
            "com.facebook.katana", "com.google.android.talk",
            "com.android.mms", "com.google.android.apps.plus",
            "com.google.android.gm" };

    private ShareActionProvider mShareActionProvider;
    /**
     * Kept for init and initSimpleToolbar, which cast it to AppCompatActivity, so the toolbar must
     * be created with such an activity as its context.
     */
    private Context context;

    public Toolbar(Context context) {
        super(context);
        this.context = context;
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttributes(attrs);
        this.context = context;
    }

    private void setAttributes(AttributeSet attrs) {
    }

    /**
     * Needs a layout holding searchContainer, txtSearch (an InputText) and llMap; inputText and
     * btnMap stay null until this runs, so the search, status and label methods depend on it.
     */
    public void init (){
        AppCompatActivity currentActivity = (AppCompatActivity) context;

        currentActivity.setSupportActionBar(this);
        currentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        currentActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        status = STATUS_INIT;

        vSearchContainer = findViewById(R.id.searchContainer);
        vSearchContainer.setVisibility(View.VISIBLE);

        this.inputText = (InputText)findViewById(R.id.txtSearch);
        inputText.init();

        btnMap = findViewById(R.id.llMap);

        showShareBtn = false;
    }

    /**
     * On API 21 and up the theme-aware getDrawable overload is used; older versions use the
     * single-argument call and setBackgroundDrawable.
     */
    public void setStatusEnabled(){
        getInputText().setEnabled(true);
        btnMap.setEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getInputText().setBackground(getResources().getDrawable(R.drawable.edit_text_rounded, context.getTheme()));
            btnMap.setBackground(getResources().getDrawable(R.color.btn, context.getTheme()));
        } else {
            btnMap.setBackgroundDrawable(getResources().getDrawable(R.color.btn));
            getInputText().setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_rounded));
        }
    }
    public void setStatusDisabled() {
    }

    /**
     * This and setListView only change the text of tvMap inside the llMap button.
     */
    public void setMapView() {
        TextView listBtnText = (TextView) btnMap.findViewById(R.id.tvMap);
        listBtnText.setText(getResources().getString(R.string.map));
    }

    public void setListView() {
        TextView listBtnText = (TextView) btnMap.findViewById(R.id.tvMap);
        listBtnText.setText(getResources().getString(R.string.list));
    }

    /**
     * The flag is set after the delegated call because initSimpleToolbar() resets showShareBtn to
     * false.
     */
    public void initSimpleToolbar(boolean showShareBtn) {
        initSimpleToolbar();
        this.showShareBtn = showShareBtn;
    }

    /**
     * Leaves inputText and btnMap unset, so methods that touch the search field or the map button
     * need init instead.
     */
    public void initSimpleToolbar() {
        AppCompatActivity currentActivity = (AppCompatActivity) context;

        currentActivity.setSupportActionBar(this);
        currentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            currentActivity.getSupportActionBar().setIcon(context.getResources().getDrawable(R.drawable.logo, context.getTheme()));
        } else{
            currentActivity.getSupportActionBar().setIcon(context.getResources().getDrawable(R.drawable.logo));
        }

        this.vSearchContainer = findViewById(R.id.searchContainer);
        vSearchContainer.setVisibility(View.GONE);

        showShareBtn = false;
    }

    /**
     * cancelState restores the text and icons first; forcing the active location icons afterwards
     * replaces the default icons it sets after a search result.
     */
    public void cancelSearch(){
        this.inputText.cancelState();
        this.inputText.setActivetDefaultIcons();

        status = STATUS_CANCEL;
    }

    public void setInputTextEditableState(){
        this.inputText.setEditState();

        status = STATUS_EDIT;
    }

    public void setInputTextOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener){
        this.inputText.setOnFocusChangeListener(onFocusChangeListener);
    }

    public void setInputTextOnTouchListener(View.OnTouchListener onTouchListener){
        this.inputText.setOnTouchListener(onTouchListener);
    }

    public InputText getInputText() {
        return inputText;
    }



    public int getStatus() {
        return status;
    }




    /**
     * Expects menu_item_share with a ShareActionProvider; visibility is taken from showShareBtn at
     * this moment, so the simple setup must come before the menu is built.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuItem item = menu.findItem(R.id.menu_item_share);
        item.setVisible(this.showShareBtn);

        mShareActionProvider = (ShareActionProvider) MenuItemCompat
                .getActionProvider(item);

        mShareActionProvider.setShareIntent(createShareIntent());

        return true;
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageShare);
        return shareIntent;
    }

    /**
     * Does nothing before onCreateOptionsMenu has created the provider; the stored messageShare is
     * applied when the menu is built.
     */
    private void changeShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }





    public String getMessageShare() {
        return messageShare;
    }

    public void setMessageShare(String messageShare) {
        this.messageShare = messageShare;
        changeShareIntent(createShareIntent());
    }
}
