/*
 * Base screen for the app's activities: it sets up analytics and the colours of the system bars,
 * and wires the toolbar through initializeContentView. It also hands out helpers that are created
 * on first use and kept per activity instance. On every resume it renews the app-event logger,
 * builds a fresh PaymentClient and, when the application holds a bubble image path, shows a
 * floating bubble. Clicking the bubble opens the membership banner. getMemoryCache().printSize()
 * is called on create and freeSpace() on pause. Subclasses call initializeContentView instead of
 * setContentView, because getToolbar and onCreateOptionsMenu depend on the toolbar it looks up.
 */
package mx.prinotor.sixtynite;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import mx.prinotor.sixtynite.component.BubbleCmp;
import mx.prinotor.sixtynite.component.CmpBannerMembership;
import mx.prinotor.sixtynite.controller.response.AdvertisingDto;
import mx.prinotor.sixtynite.controller.response.Resource;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.payment.PaymentClient;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.ServiceTaskController;
import mx.prinotor.sixtynite.toolbar.Toolbar;
import mx.prinotor.sixtynite.util.ImageLoader;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;

public class AbstractActivity extends AppCompatActivity {

    protected Dialog dialog;

    protected AppEventsLogger logger;

    protected BubbleCmp bubbleCmp;

    private DisplayMetrics metrics;

    private Toolbar toolbar;

    private Globals globals;

    private ImageLoader imgLoader;

    private ServiceTaskController serviceTaskController;

    protected CmpBannerMembership bannerMembership;

    private PaymentClient paymentClient;

    protected Menu optionsMenu;

    private FirebaseAnalytics mFirebaseAnalytics;

    private final String[] INTENT_FILTER = new String[]{"com.whatsapp", "com.facebook.orca", "com.twitter.android", "com.facebook.katana", "com.google.android.talk", "com.android.mms", "com.google.android.apps.plus", "com.google.android.gm"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getGlobals().getMemoryCache().printSize();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // clear FLAG_TRANSLUCENT_STATUS flag:
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The colour takes effect only because the window now draws the system bar backgrounds and
        // is no longer translucent, which the two calls above set.
        getWindow().setStatusBarColor(getResources().getColor(R.color.principal));
        getWindow().setNavigationBarColor(getResources().getColor(R.color.principal));
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * The bubble is built and added to the content view only on the first call for this instance.
     * Later calls just make it visible again, so the image path read on the first call is the one
     * that stays.
     */
    protected void showBubbleCmp(){
        String bubblePath = ((Globals)getApplication()).getBubblePath();
        if(this.bubbleCmp == null){
            this.bubbleCmp = new BubbleCmp(this);
            this.bubbleCmp.setBubbleImage(bubblePath);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // Margins are 10 dp from the left and 72 dp from the bottom, turned into pixels with
            // the cached display metrics.
            flp.leftMargin = Utils.getDPI(10, this.getMetrics());
            flp.bottomMargin = Utils.getDPI(72, this.getMetrics());
            this.bubbleCmp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMembershipModal();
                }
            });
            this.bubbleCmp.setLayoutParams(flp);
            this.bubbleCmp.setVisibility(View.VISIBLE);
            ((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content)).addView(this.bubbleCmp);
        } else {
            this.bubbleCmp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call builds a new full-screen banner and adds it on top of the content view; the field
     * keeps only the latest one. It needs the application's AdvertisingDto to be set and to hold
     * at least one resource; only the first resource is shown. A coupon code is added only when
     * the DTO has a coupon.
     */
    protected void showMembershipModal(){
        final AdvertisingDto data = ((Globals)getApplication()).getAdvertisingDto();
        this.bannerMembership = new CmpBannerMembership(this);
        FrameLayout.LayoutParams ml = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.bannerMembership.setLayoutParams(ml);
        this.bannerMembership.setVisibility(View.VISIBLE);
        this.bannerMembership.addImageLoader(getImgLoader());

        if( data.getCoupon() != null)
            this.bannerMembership.addText(data.getCoupon().getCode());

        Resource info = data.getResources().get(0);
        this.bannerMembership.addResource(info);
        ((ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content)).addView(this.bannerMembership);
        this.bannerMembership.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner's click listener only records the advertising-click event with both
                // analytics loggers.
                EventManager.addAdvertisingClick(getmFirebaseAnalytics(), getAppEventsLogger(), EventManager.ADVERTISING_SPLASH);
            }
        });
    }

    /**
     * Sets the layout, then looks up the view with id toolbar in it, so every layout passed here
     * must contain that view. init true runs the full toolbar setup; false runs the simple one.
     */
    public void initializeContentView(int layoutResId, boolean init) {
        super.setContentView(layoutResId);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        if(init)
            toolbar.init();
        else
            toolbar.initSimpleToolbar(false);
    }

    public void initializeContentView(int layoutResId, boolean init, boolean searchable) {
        super.setContentView(layoutResId);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        if(init)
            toolbar.init();
        else
            toolbar.initSimpleToolbar(false);
    }

    /**
     * Reports nameScreen as both the screen name and the screen class to Firebase Analytics.
     */
    public void setTrackerInfo(String nameScreen) {
        mFirebaseAnalytics.setCurrentScreen(this, nameScreen, nameScreen);
    }

    /**
     * Copies each map entry into the event Bundle as a string; a null map logs the event with no
     * parameters.
     */
    public void setTrackerEvent(String nameEvent, HashMap<String, String> data) {
        Bundle params = new Bundle();

        if(data != null) {
            for(Map.Entry<String,String> item: data.entrySet())
                params.putString(item.getKey(), item.getValue());
        }

        mFirebaseAnalytics.logEvent(nameEvent, params);
    }

    /**
     * Measured from the default display on the first call and reused for every later call.
     */
    public DisplayMetrics getMetrics(){
        if(this.metrics == null){
            this.metrics = new android.util.DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
        }
        return this.metrics;
    }

    /**
     * Layout click handler that does nothing here; subclasses can override it.
     */
    public void clickOnSpace(View view){
    }

    public ServiceTaskController getServiceTaskController(){
        if(this.serviceTaskController == null){
            this.serviceTaskController = new ServiceTaskController(this);
        }

        return this.serviceTaskController;
    }

    public Globals getGlobals(){
        if(this.globals == null)
            this.globals = (Globals)getApplication();
        return this.globals;
    }

    /**
     * Built over the application's memory cache, the same cache that onPause frees.
     */
    public ImageLoader getImgLoader(){
        if(this.imgLoader == null)
            this.imgLoader = new ImageLoader(this, 0, getGlobals().getMemoryCache());
        return this.imgLoader;
    }

    /**
     * Activates app events and creates the logger on the first call. If either step throws, the
     * exception is swallowed and null is returned, and the next call tries again, so callers must
     * allow a null logger.
     */
    public AppEventsLogger getAppEventsLogger(){

        if(this.logger == null){
            try{
                // Logs 'install' and 'app activate' App Events.
                AppEventsLogger.activateApp(this.getApplication());
                this.logger = AppEventsLogger.newLogger(this);
            }catch (Exception ex){ }

        }
        return this.logger;
    }

    public Toolbar getToolbar(){
        return this.toolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and replaces any logger made by getAppEventsLogger. If a call
        // throws, the error is swallowed and the previous logger stays in place.
        try{
            // Logs 'install' and 'app activate' App Events.
            AppEventsLogger.activateApp(this.getApplication());
            this.logger = AppEventsLogger.newLogger(this);
        }catch (Exception ex){ }
        // A new PaymentClient is made on each resume, so getPaymentClient returns null before the
        // first onResume has run.
        this.paymentClient = new PaymentClient(false, this, this);

        if(((Globals)getApplication()).getBubblePath() != null)
            showBubbleCmp();
    }

    public PaymentClient getPaymentClient(){
        return this.paymentClient;
    }

    @Override
    protected void onPause() {
        getGlobals().getMemoryCache().freeSpace();
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so subclasses can reach the menu later. getToolbar is used here, so
        // initializeContentView must have run first or the toolbar is null.
        this.optionsMenu = menu;
        getToolbar().onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * hide keyboard
     */
    public void hideKeyboard() {
        // Needs the focused view's window token; when no view has focus, the keyboard is left as
        // it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Layout click that shares the advertising text. It logs a share event with the view's tag,
     * ignoring any error such as a missing tag, and then opens the system share chooser. Nothing
     * happens when no AdvertisingDto is set.
     */
    public void goToAction(View v) {
        AdvertisingDto data = ((Globals)getApplication()).getAdvertisingDto();
        if( data != null ) {
            try{
                EventManager.addShareCouponEvent(getmFirebaseAnalytics(), getAppEventsLogger(), v.getTag().toString());
            }catch (Exception ex){}

            String share_text = "";
            String share_url = "";
            Resource info = data.getResources().get(0);
            // Scans the first resource's params by name; when a name repeats, the last value wins.
            for(Resource.ResourceParam item: info.getParams()){
                if( item.getName().equals("share_text"))
                    share_text = item.getValue();
                if( item.getName().equals("share_url"))
                    share_url = item.getValue();
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Missing params stay empty, so share_text "Hi" with no share_url sends "Hi " and no
            // params at all sends a single space.
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_text + " " + share_url);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }
    }

    /**
     * Asks the package manager for the named package; NameNotFoundException means it is not
     * installed.
     */
    public boolean hasWhatsApp() {
        boolean isInstalled;
        PackageManager pm = getPackageManager();

        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }
}
