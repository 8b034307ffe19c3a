/*
 * Runs the app's main screen: it checks location permission, opens a session, waits for a device
 * location, loads nearby availability and shows it either as a sortable list or as map markers.
 * Control runs initMain, then SessionService, then location polling through this activity's own
 * onTick and onFinish, then LoadPropertiesService, onTaskSuccess, AdvertisingService,
 * fillPropertyList, initMap or onMapReady, and finally fillMap. The availability field is also
 * stored in Globals, and the list, the sorting, fillMap and the info window adapter all work on
 * it. Toolbar search, predictive results, map pin dragging with reverse geocoding and the intro
 * pager all end in startRunMainActivity or initMain. Failures go to showNetworkError or
 * showLocationError, which choose an inline panel in list mode and a dialog in map mode.
 */
package mx.prinotor.sixtynite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import mx.prinotor.sixtynite.adapter.GalleryFragmentAdapter;
import mx.prinotor.sixtynite.adapter.PropertyAdapter;
import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.controller.request.AvailabilityCriteriaRequest;
import mx.prinotor.sixtynite.controller.response.AdvertisingDto;
import mx.prinotor.sixtynite.controller.response.Resource;
import mx.prinotor.sixtynite.fragment.IntroElementFragment;
import mx.prinotor.sixtynite.fragment.MapWrapperLayout;
import mx.prinotor.sixtynite.fragment.ResultMapFragment;
import mx.prinotor.sixtynite.listener.OnScrollListener;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.DirectionsService;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.location.LocationService;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Advertising;
import mx.prinotor.sixtynite.map.AvailabilityResult;
import mx.prinotor.sixtynite.map.ElementList;
import mx.prinotor.sixtynite.map.Properties;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.service.AdvertisingService;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.GetUserService;
import mx.prinotor.sixtynite.service.LoadPropertiesService;
import mx.prinotor.sixtynite.service.PropertiesByCriteriaService;
import mx.prinotor.sixtynite.service.PropertiesService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.AdvertisingResult;
import mx.prinotor.sixtynite.service.result.GetUserResult;
import mx.prinotor.sixtynite.service.result.PropertiesResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.timer.AsyncTimer;
import mx.prinotor.sixtynite.timer.AsyncTimerCallback;
import mx.prinotor.sixtynite.toolbar.SearchResult;
import mx.prinotor.sixtynite.toolbar.SearchResultAdapter;
import mx.prinotor.sixtynite.util.DrawableBitmap;
import mx.prinotor.sixtynite.util.MenuFloating;
import mx.prinotor.sixtynite.util.OptionsController;
import mx.prinotor.sixtynite.util.Point;
import mx.prinotor.sixtynite.util.SplashLoader;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

/**
 * The activity is itself the callback for the location timer, the availability load, getMapAsync,
 * marker info window clicks, swipe refresh, the intro pager and the search result list, so `this`
 * is handed to each of them.
 */
public class MainActivity  extends AbstractActivity implements AsyncTimerCallback, View.OnTouchListener, AsyncTaskCallback, GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback, SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener{

    /**
     * Sort keys for orderPropertyList. listOrder holds the key in effect, and a request for that
     * same key again is ignored.
     */
    public static final int ORDER_BY_DISTANCE = 0;
    public static final int ORDER_BY_HIGHER_PRICE = 1;
    public static final int ORDER_BY_LOWER_PRICE = 2;
    public static final int LIMIT_LOCATION_ATTEPTS = 5;
    public static final int LIMIT_LOCATION_INTERVAL = 500;
    /**
     * Every RATED_ATTEPTS launches of the same app version with no rating recorded, onCreate arms
     * suggestRate, and onTaskSuccess then shows the rating dialog once.
     */
    public static final int RATED_ATTEPTS = 5;

    /**
     * Shows the availability elements; its footer is added in onCreate and its adapter is replaced
     * on every non-empty load.
     */
    private ListView listProperties;



    /**
     * Device fix used by the load services, the map camera and the info window routes. onTick sets
     * it from locationService.getBestLocation; it stays null until a fix arrives, and switchView
     * checks for that.
     */
    private Location location;

    private Timer timerLocation;
    /**
     * Polling timer for a fix. Each tick runs this activity's onTick, and its end runs onFinish,
     * which reports a location error.
     */
    private AsyncTimer asyncTimerLocation;
    /**
     * Holds the latest one-shot timer: either the startup delay before the session request in
     * initMain or the short delay before the list redraw in orderPropertyList.
     */
    private AsyncTimer asyncTimerStart;

    /**
     * Session returned by SessionService in initMain. Every later service call in this screen
     * receives it.
     */
    private Session session;
    private TextView tvTryAgain;
    private TextView tvGPSTryAgain;
    private TextView tvReady;
    private View llReady;

    private TextView tvDistance;

    private CmpBottomNavigator bottomNavigator;

    private LocationService locationService;
    /**
     * Set by cancelSearch so that the next focus gain of the search box is undone instead of
     * reopening the result panel. The focus listener clears it again.
     */
    private boolean touchCancel;

    private View mapContainer;
    private View rlLocationButton;
    private ResultMapFragment mapFragment;
    /**
     * Pin for a point picked by dragging the map. fillMap creates it hidden at the current
     * location, the drag handlers move and show it, and onSearchClickButton reads its position.
     */
    private Marker searchMarker;
    private TextView tvMapContainerLocation;
    private ScaleGestureDetector mScaleDetector;


    private ViewGroup llMenuContainer;

    private View llHigherPrice;
    private View llLowerDistance;
    private View llOrderDistance;

    private View btnChangeDistance;

    private View llNetworkFail;
    private View llAvailabilityFail;
    private View llGPSFail;

    private View llContent;

    private View rlContainer;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View llShortList;

    private Loader loader;

    private ImageView ivSelector_1;
    private ImageView ivSelector_2;
    private ImageView ivSelector_3;
    private ImageView ivSelector_4;
    private ImageView ivSelector_5;

    private Geocoder geocoder;

    private ImageView advertisingImage;
    private Integer count = 0;
    private ViewPager introPager = null;
    private TextView btnChangeDistanceText;

    private View faMyLocationButton;
    private View viewPagerIntro = null;

    private int attemptsLoc = 0;

    private String versionRated;
    /**
     * Armed in onCreate when the launch count reaches a multiple of RATED_ATTEPTS; onTaskSuccess
     * consumes it and resets it.
     */
    private Boolean suggestRate = false;
    private FloatingActionButton fabMenuBtn;
    private MenuFloating menuFloating;

    private SplashLoader splashLoader;

    private ListView listResultSearchView;
    /**
     * Adapter over listResultSearch. The predictive search receives both so it can fill the list
     * and refresh the rows.
     */
    private SearchResultAdapter resultSearchAdapter;

    private ArrayList<SearchResult> listResultSearch;
    private View llResultSearch;

    /**
     * Filled by fillMap and read by onInfoWindowClick and the info window adapter to find the
     * availability option behind a marker.
     */
    private HashMap<String, Integer> markerIdentifier = new HashMap<>();//arreglo de identificadores de marcadores
    /**
     * Marker id to category id. The info window adapter gives no custom window to markers missing
     * here, which include the location pin and the search pin.
     */
    private HashMap<String, Integer> markerIdentifierCategories = new HashMap<String, Integer>();//arreglo de identificadores de categorias de marcadores

    /**
     * True while the list is shown and false in map mode. The error and empty-result paths choose
     * inline panels or dialogs from it.
     */
    private Boolean isListResult = true;

    private DirectionsService directionsService;

    /**
     * Pinch factor kept by ScaleListener, clamped to the range 0.5 to 5.
     */
    private float mScaleFactor = 1.f;
    /**
     * Zoom level tracked by hand, because fillMap turns off the map's own zoom gestures. The
     * wrapper's scale and double-tap listeners keep it current.
     */
    private float mapZoom;
    /**
     * Counts drag and camera moves. updateAddress compares it with the value captured when a
     * lookup was scheduled, so only the last move of a burst geocodes.
     */
    private int delayMapMove = 0;

    private OptionsController optionsController;
    private GoogleMap map;

    /**
     * These three hold this activity, so anonymous callbacks can pass the activity on as context
     * or as its own callback.
     */
    private Context context = this;
    private AsyncTaskCallback asyncTaskCallback = this;
    private AsyncTimerCallback asyncTimerCallback = this;

    /**
     * Current sort key. fillPropertyList resets it to ORDER_BY_DISTANCE on every non-empty load.
     */
    private int listOrder = 1;
    /**
     * Preference flag first_intall, which defaults to true. While it is true, initMain shows the
     * intro pager instead of loading, and onSkipIntro clears it.
     */
    private Boolean firstIntall;
    /**
     * One result object reused across loads. onTaskSuccess replaces its contents and stores it in
     * Globals, so the list, the sorting, the map and the info windows share the same element list.
     */
    AvailabilityResult availability = new AvailabilityResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK gets its app id before initialization, and the activation event is then logged
        // for this launch.
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        FacebookSdk.getApplicationId();
        AppEventsLogger.activateApp(getApplication());

        Globals globals = ((Globals)getApplication());
        globals.getMemoryCache().printSize();

        // Must run before the view lookups below, which read from the layout it installs.
        initializeContentView(R.layout.activity_main,true);

        Intent intent = getIntent();
        // A link in the launching intent is handed to DeepLinkActivity, and the normal startup at
        // the end of onCreate is then skipped. A caller can pass showSplash=false to get the plain
        // loader instead of the splash.
        boolean isValidDeeplink = callDeepLink(intent.getData());
        boolean showSplashLoader = intent.getBooleanExtra("showSplash",true);

        // Pinch detector fed by onTouch; its listener only updates mScaleFactor.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        llContent = findViewById(R.id.llContent);
        rlContainer = findViewById(R.id.rlContainer);
        llNetworkFail = findViewById(R.id.llNetworkFail);
        tvTryAgain = (TextView) findViewById(R.id.tvTryAgain);

        llGPSFail = findViewById(R.id.llGPSFail);
        tvGPSTryAgain = (TextView) findViewById(R.id.tvGPSTryAgain);

        llAvailabilityFail = findViewById(R.id.llAvailabilityFail);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.slSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        listProperties = (ListView) findViewById(R.id.listProperties);

        bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);
        viewPagerIntro = findViewById(R.id.llIntro);
        introPager = (ViewPager) findViewById(R.id.vpIntro);

        tvReady = (TextView) findViewById(R.id.llTextReady);
        llReady = findViewById(R.id.llReady);

        faMyLocationButton = findViewById(R.id.faMyLocationButton);

        llOrderDistance = findViewById(R.id.llOrderDistance);
        llHigherPrice = findViewById(R.id.llHigherPrice);
        llLowerDistance = findViewById(R.id.llLowerDistance);

        btnChangeDistance = findViewById(R.id.btnChangeDistance);
        btnChangeDistanceText = (TextView) findViewById(R.id.btnChangeDistanceText);

        mapContainer = findViewById(R.id.mapContainer);


        tvMapContainerLocation = (TextView) findViewById(R.id.tvMapContainerLocation);
        rlLocationButton = findViewById(R.id.rlLocationButton);
        llMenuContainer = (ViewGroup) findViewById(R.id.llMenuContainer);
        llShortList = findViewById(R.id.llShortList);
        advertisingImage = (ImageView) findViewById(R.id.advertising_image);

        splashLoader = new SplashLoader(this);

        ivSelector_1 = (ImageView) findViewById(R.id.ivSelector_1);
        ivSelector_2 = (ImageView) findViewById(R.id.ivSelector_2);
        ivSelector_3 = (ImageView) findViewById(R.id.ivSelector_3);
        ivSelector_4 = (ImageView) findViewById(R.id.ivSelector_4);
        ivSelector_5 = (ImageView) findViewById(R.id.ivSelector_5);

        // Highlights the first intro page dot before the pager reports any scroll.
        startSelector(1);

        // All failure panels, retry links and the intro start hidden. initMain and the error
        // methods decide which of them becomes visible.
        llAvailabilityFail.setVisibility(View.GONE);
        llNetworkFail.setVisibility(View.GONE);
        llGPSFail.setVisibility(View.GONE);
        tvTryAgain.setVisibility(View.GONE);
        tvGPSTryAgain.setVisibility(View.GONE);
        viewPagerIntro.setVisibility(View.GONE);

        touchCancel = false;

        llResultSearch = findViewById(R.id.llResultSearch);


        // Focus opens the result panel over the content, but only once the options menu exists. A
        // focus gain right after cancelSearch is undone here, by clearing focus and resetting
        // touchCancel, so cancelling does not bounce straight back into search.
        getToolbar().setInputTextOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus && !touchCancel) {
                    if(optionsMenu!=null) {
                        llResultSearch.setVisibility(View.VISIBLE);
                        llContent.setVisibility(View.GONE);
                        getToolbar().setInputTextEditableState();
                    }
                } else if(hasFocus && touchCancel) {
                    getToolbar().getInputText().clearFocus();
                    touchCancel = false;
                }
            }
        });

        // A tap released on the right-hand icon cancels the search and lets the box switch that
        // icon. When changeRightDrawable reports 2, the screen moves to current-location mode and
        // reloads if setCurrentLocationMode returns true. Only that tap is consumed, so other taps
        // still reach the text box.
        getToolbar().setInputTextOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && getToolbar().getInputText().isTouchRight(event.getRawX())) {
                    cancelSearch();
                    int pressedButtonIcon = getToolbar().getInputText().changeRightDrawable();
                    if(pressedButtonIcon == 2) {
                        if (locationService.setCurrentLocationMode()) {
                            startRunMainActivity();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        listResultSearchView = (ListView) findViewById(R.id.listResultsSearch);
        listResultSearch = new ArrayList<>();

        // Add footer and header to the ListView
        View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_result_header, null, false);
        // The header takes position 0 and carries no data item. onItemClick therefore treats a
        // null item at position 0 as the "my location" choice.
        listResultSearchView.addHeaderView(headerView);
        View footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_result_footer, null, false);
        footerView.setClickable(false);
        listResultSearchView.addFooterView(footerView);

        listResultSearchView.setOnItemClickListener(this);
        resultSearchAdapter = new SearchResultAdapter(this, listResultSearch);
        listResultSearchView.setAdapter(resultSearchAdapter);

        // Any text shows the search and close icons, and an empty box shows only the search icon.
        // Predictions are requested only above three characters and never for the "my location"
        // label: "Park" (4 characters) queries, "Par" does not. Old results are cleared first,
        // then the list and adapter are passed to displayPredictiveResults.
        getToolbar().getInputText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if(getToolbar().getInputText().getText().toString().length() > 0) {
                    getToolbar().getInputText().setSearchAndCloselIcon();
                    if(getToolbar().getInputText().getText().toString().length() > 3 && !getToolbar().getInputText().getText().toString().equals(getResources().getString(R.string.my_location))){
                        listResultSearch.clear();
                        resultSearchAdapter.notifyDataSetChanged();
                        String input = getToolbar().getInputText().getText().toString();

                        locationService.displayPredictiveResults(input,listResultSearch, resultSearchAdapter);
                    }

                } else {
                    getToolbar().getInputText().setOnlySearchIcon();
                }
            }
        });
        // The floating button goes through toggleMenuFloat, which closes any open search before
        // toggling the menu.
        fabMenuBtn = (FloatingActionButton) findViewById(R.id.fabMenuBtn);
        fabMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenuFloat(null);
            }
        });

        // Added with isSelectable false, so taps on the footer are not reported as item clicks.
        ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.footer, listProperties, false);
        listProperties.addFooterView(footer, null, false); // añadimos el footer del list view

        // menuFloating needs the display metrics to convert its dp offsets; initMain hides its
        // button while loading.
        menuFloating = new MenuFloating(this, fabMenuBtn, llMenuContainer ,getMetrics());

        // The navigator's tag records whether it is showing and starts as true; the scroll
        // handlers below branch on it.
        bottomNavigator.setTag(true);

        // Scrolling up brings the navigator back and lifts the floating menu by 56dp; scrolling
        // down hides it and lowers the menu. The two menu offsets, 126 and 70, differ by that same
        // 56.
        listProperties.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onUpScroll() {
                System.out.println("onUpScroll");
                if(!(Boolean)bottomNavigator.getTag()) {
                    bottomNavigator.slideUp();
                    menuFloating.up(Utils.getDPI(56, getMetrics()));
                    menuFloating.setOffset(126);
                }
            }

            @Override
            public void onDownScroll() {
                System.out.println("onDownScroll");
                if((Boolean)bottomNavigator.getTag()) {
                    bottomNavigator.slideDown();
                    menuFloating.down(Utils.getDPI(56, getMetrics()));
                    menuFloating.setOffset(70);
                }
            }
        });


        // Button 1 is this screen, so its case does nothing. Favorites uses request code 2 and the
        // account screens use request code 1; onActivityResult reopens the matching screen by
        // these codes.
        bottomNavigator.setSelectedButton(1);
        bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View view, int position) {
                System.out.println("Click bottomNavigator");
                switch (position) {
                    case 1:
                        break;
                    case 2:
                        Intent intDiscover = new Intent(context,DiscoverActivity.class);
                        startActivity(intDiscover);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 3:
                        Intent intFavorite =  new Intent(context, FavoritesActivity.class);
                        startActivityForResult( intFavorite , 2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 4:
                        Intent intent = null;
                        // No account: send to registration, otherwise to the account screen
                        if(SessionManager.getAccount(context) == null){
                            intent = new Intent(context, RegisterAccountActivity.class);
                        }else{
                            intent = new Intent(context, MyAccountActivity.class);
                        }
                        startActivityForResult( intent , 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                }
            }
        });

        // Five intro pages, numbered 1 to 5, so the pager's positions run 0 to 4 and
        // onPageScrolled treats position 4 as the last page.
        GalleryFragmentAdapter mFragmentAdapter = new GalleryFragmentAdapter(getSupportFragmentManager());

        for (int i = 1; i < 6; i++) {
            mFragmentAdapter.addFragment(IntroElementFragment.newInstance(i, getPackageName()));
        }

        introPager.setAdapter(mFragmentAdapter);
        introPager.addOnPageChangeListener(this);

        // Launch counting for the rating prompt, kept per app version. A new version stores its
        // name, clears app_rated and sets the count to 1. Each later launch of that same unrated
        // version adds one, and when the count reaches a multiple of RATED_ATTEPTS the prompt is
        // armed and the count drops to 0. From 1, the launches go 2, 3, 4, 5, so the fifth launch
        // of a version prompts, and after that five more are needed.
        SharedPreferences preferences = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
        firstIntall = preferences.getBoolean("first_intall", true);

        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0 ).versionName;
            versionRated = preferences.getString("version_rated", "");

            if(!versionRated.equals(versionName)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("version_rated", versionName);
                editor.putBoolean("app_rated", false);
                editor.putInt("attepms_rated", 1);
                editor.commit();
            } else {
                Boolean rated = preferences.getBoolean("app_rated", false);
                if(!rated) {
                    Integer attepmsRate = preferences.getInt("attepms_rated", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    attepmsRate++;
                    if(attepmsRate % RATED_ATTEPTS == 0) {
                        suggestRate = true;
                        attepmsRate = 0;
                    }
                    editor.putInt("attepms_rated", attepmsRate);
                    editor.commit();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        // The three sort buttons. When results exist, orderPropertyList resets all three
        // backgrounds, and the tapped button is then highlighted here even if the order did not
        // change. Note that llLowerDistance sorts by ORDER_BY_LOWER_PRICE.
        llOrderDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPropertyList(ORDER_BY_DISTANCE);
                v.setBackgroundColor(getResources().getColor(R.color.btn_hover));
            }
        });

        llHigherPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPropertyList(ORDER_BY_HIGHER_PRICE);
                v.setBackgroundColor(getResources().getColor(R.color.btn_hover));
            }
        });

        llLowerDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPropertyList(ORDER_BY_LOWER_PRICE);
                v.setBackgroundColor(getResources().getColor(R.color.btn_hover));
            }
        });

        // Shows or hides the distance options; the toggle listener below recolors this button to
        // match.
        btnChangeDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsController.toogleOptions();
            }
        });

        // The search listeners above call locationService only on user input, which comes after
        // this assignment.
        locationService = new LocationService(this);
        loader = new Loader(this);

        // Items are told apart by comparing their view tag with string resources, and any item
        // closes the menu afterwards. Premium uses request code 2, which onActivityResult handles
        // like Favorites.
        menuFloating.setOnFloatingButtonClick(new MenuFloating.OnFloatingButtonClick() {
            @Override
            public void onClick(View view) {
                if(view.getTag().equals(getResources().getString(R.string.action_membership))){
                    Intent intent = new Intent(context, PremiumActivity.class);
                    startActivityForResult( intent , 2);
                } else if (view.getTag().equals(getResources().getString(R.string.action_faqs))) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("page_resource", "url_faqs");
                    context.startActivity(intent);
                } else if (view.getTag().equals(getResources().getString(R.string.action_promotions))) {
                    Intent intent = new Intent(context,PromotionsActivity.class);
                    context.startActivity(intent);
                } else if (view.getTag().equals(getResources().getString(R.string.action_categories))) {
                    Intent intent = new Intent(context,CategoriesActivity.class);
                    context.startActivity(intent);
                } else if (view.getTag().equals(getResources().getString(R.string.app_name))) {
                    Intent intent = new Intent(context,SixtyniteInfoActivity.class);
                    context.startActivity(intent);
                }
                menuFloating.toogle();
            }
        });

        // Holds the search radius; its listeners below reload the screen and recolor the radius
        // button.
        optionsController = new OptionsController(this);

        // A new radius reloads the whole screen and updates the button label; a radius of 5 gives
        // "5km".
        optionsController.setOnChangeDistanceListener(new OptionsController.OnChangeDistanceListener() {
            @Override
            public void onChange(int km) {
                startRunMainActivity();
                btnChangeDistanceText.setText(km+"km");
            }
        });

        optionsController.setOnToogleViewListener(new OptionsController.OnToogleViewListener() {
            @Override
            public void onToogle(boolean visible) {
                if(visible){
                    btnChangeDistance.setBackgroundColor(getResources().getColor(R.color.btn_hover));
                } else {
                    btnChangeDistance.setBackgroundColor(getResources().getColor(R.color.btn_second));
                }
            }
        });

        // The label starts from the radius the controller currently holds.
        btnChangeDistanceText.setText(optionsController.getPositionDistance() + "km");

        // Startup runs here only when no deep link was forwarded.
        if(!isValidDeeplink) {
            initMain(showSplashLoader);
        }
    }
    /**
     * Animates v from px pixels below into its laid-out place over 500ms; fillAfter keeps the
     * final frame. The layout position itself never moves.
     */
    public void moveMarginUp(View v,int px) {
        TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, px, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        v.startAnimation(translateAnimation);
    }
    /**
     * Animates v from its place down by px over 500ms and keeps it drawn there; layout bounds and
     * touch areas stay where they were.
     */
    public void moveMarginBottom(View v,int px) {
        TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, 0, px);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        v.startAnimation(translateAnimation);
    }

    /**
     * Tags the view true, makes it visible and slides it up by its own height, so it is drawn just
     * above its laid-out place. Before layout getHeight is 0, and the view does not move.
     */
    public void slideTopUp(View view) {
        view.setTag(true);
        view.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,-view.getHeight());
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }

    /**
     * Tags the view false and slides it from one height above back into its place over 500ms.
     */
    public void slideTopDown(View view) {
        view.setTag(false);
        TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, -view.getHeight(), 0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
    }

    /**
     * Forwards the URI to DeepLinkActivity only when the URI, its host and its path are all
     * non-null, and reports whether it did.
     */
    private boolean callDeepLink(Uri uri) {
        if(uri != null && uri.getHost() != null && uri.getPath() != null) {
            Intent intent = new Intent(context, DeepLinkActivity.class);
            intent.setData(uri);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Startup and reload sequence. Without location permission it shows the network error and asks
     * for permission; the answer comes to onRequestPermissionsResult. With a stored reservation it
     * opens ReservationActivity and loads nothing. Otherwise it shows the intro on first install,
     * or a splash or plain loader, and after install it starts a short timer whose end requests a
     * session. showSplash picks the splash over the plain loader.
     */
    public void initMain(boolean showSplash) {

        System.out.println("Start Execute initMain" + new Date());

        // Hidden while loading; onTaskSuccess and both error methods show it again.
        menuFloating.hideButton();

        if(!locationService.checkPermissionOfGPS()) {

            showNetworkError();
            locationService.requestPermissionOfGPS();

        } else if(SessionManager.getReservation(this) != null) {
            startActivity(new Intent(this, ReservationActivity.class));
        }  else {
            if(firstIntall) {
                viewPagerIntro.setVisibility(View.VISIBLE);
            } else {
                if(showSplash) {
                    // A fresh SplashLoader is made on each run; onTaskSuccess and the error
                    // methods stop the one held in splashLoader.
                    splashLoader = new SplashLoader(this);
                    splashLoader.startLoader();
                } else {
                    loader.startLoader();
                }
            }
            if(!firstIntall) {

                asyncTimerStart = new AsyncTimer();
                // The session request waits for this timer's onFinish, and its ticks are ignored.
                // A session error, an exception or a communication failure all show the network
                // error.
                asyncTimerStart.start(AsyncTimer.TIME_SECOND,2,1, new AsyncTimerCallback() {
                    @Override
                    public void onFinish() {
                        getServiceTaskController().execute(new SessionService(context), new AsyncTaskCallback() {
                            @Override
                            public void onTaskSuccess(Result result) {

                                if(result.getError() != null) {
                                    showNetworkError();
                                } else {

                                    session = ((SessionResult)result).getSession();
                                    // With no cached fix, location updates start and the
                                    // activity's own timer polls: each tick runs onTick, and
                                    // onFinish reports a location error if no fix came in time.
                                    // With GPS off the error shows at once. With a cached fix,
                                    // onTick runs directly and loading starts without polling.
                                    location = locationService.getBestLocation();

                                    if(location == null) {
                                        locationService.requestUpdates();

                                        if(!locationService.isActiveGPS()) {
                                            showLocationError();
                                        } else {
                                            asyncTimerLocation = new AsyncTimer();
                                            asyncTimerLocation.start(AsyncTimer.TIME_SECOND, 15,1, asyncTimerCallback);
                                        }

                                    } else {
                                        asyncTimerCallback.onTick(0,0,0,0);
                                    }

                                }
                            }

                            @Override
                            public void onTaskException(Exception e) {
                                showNetworkError();
                            }

                            @Override
                            public void onCommunicationFailureException() {
                                showNetworkError();
                            }
                        });
                    }

                    @Override
                    public void onTick(long startTime, long elapsedTime, long totalTime, long remainingTime) {
                    }
                });
            }
        }
    }

    /**
     * Polls for a fix and does nothing until getBestLocation returns one. It then stores the fix
     * in Globals, stops the timer and the updates, refreshes the saved account's phone numbers
     * when someone is logged in, and starts the availability load. The load reports back to this
     * activity's onTaskSuccess or its failure methods. newSession carries the account token and
     * stays null when logged out.
     */
    @Override
    public void onTick(long startTime, long elapsedTime, long totalTime, long remainingTime) {
        location = locationService.getBestLocation();

        if(location != null) {
            ((Globals)getApplication()).setLocation(location);
            // The timer is stopped only if running, because the direct onTick call in initMain
            // happens without one.
            if(asyncTimerLocation != null && asyncTimerLocation.isRunning()) {
                asyncTimerLocation.stop();
            }
            locationService.removeUpdates();
            Session newSession = null;
            Account account = SessionManager.getAccount(this);

            if(account != null) {
                newSession = new Session();
                newSession.setConnectionToken(account.getToken());
                //Update user's data including phone numbers
                getServiceTaskController().execute(new GetUserService(this,session),new AsyncTaskCallback() {
                    @Override
                    public void onTaskSuccess(Result result) {
                        GetUserResult getUserResult = ((GetUserResult)result);
                        if (getUserResult.getUser() != null && !getUserResult.getUser().getPhoneNumbers().isEmpty()) {
                            //En caso de ser nula o vacía se deja la guardada, de lo contrario se actualiza.
                            Account account = SessionManager.getAccount(context);
                            account.setPhoneNumbers(getUserResult.getUser().getPhoneNumbers());
                            SessionManager.setAccount(context,account);
                        }
                    }

                    // Failures of the user refresh leave the stored account unchanged.
                    @Override
                    public void onTaskException(Exception e) {

                    }

                    @Override
                    public void onCommunicationFailureException() {

                    }
                });
            }

            // Started whatever happens to the user refresh, which has its own callback.
            getServiceTaskController().execute(new LoadPropertiesService(context, session, newSession, location), asyncTaskCallback);
        }
    }

    /**
     * The location timer ran out without a fix, so updates stop and the location error is shown.
     */
    @Override
    public void onFinish() {
        locationService.removeUpdates();
        showLocationError();
    }

    /**
     * Re-sorts the shared availability list in place. Nothing happens without results. With
     * results all three sort buttons are reset, and a request for the current order stops there.
     * Only Property elements are kept, so advertising rows are dropped. Available and unavailable
     * properties are sorted apart with the same key, available first, and the first of each group
     * becomes a section header of type 1 or 2. Sorting by lower price, available 900 and 500 with
     * unavailable 700 become 500 (header 1), 900, 700 (header 2).
     */
    private void orderPropertyList(final int listOrder) {
        Globals globals = ((Globals)getApplication());
        if(globals != null && globals.getResultAvailability() != null) {
            AvailabilityResult availabilityResult = globals.getResultAvailability();
            if (availabilityResult.getProperties().isEmpty()) {
                return;
            } else {
                llOrderDistance.setBackgroundColor(getResources().getColor(R.color.btn_second));
                llLowerDistance.setBackgroundColor(getResources().getColor(R.color.btn_second));
                llHigherPrice.setBackgroundColor(getResources().getColor(R.color.btn_second));
                if(this.listOrder == listOrder) {
                    return;
                }
                this.listOrder = listOrder;
            }

            // The loader covers the re-sort; the timer below stops it once the rows are redrawn.
            loader.startLoader(getResources().getString(R.string.loading_shortin_out));

            final List<ElementList> newPropertyList = new ArrayList<ElementList>();
            for(ElementList el : availabilityResult.getProperties()) {
                if(el instanceof Property) {
                    newPropertyList.add(el);
                }
            }

            final List<Property> properties = new ArrayList<>();
            final List<Property> propertiesDeactivated = new ArrayList<>();


            for (ElementList element : newPropertyList) {
                Property propertyElement = (Property) element;
                // Clears any earlier header flag, so only the new first element of each group is a
                // header.
                propertyElement.setSection(false);

                if(propertyElement.getAvailable()) {
                    properties.add(propertyElement);
                } else {
                    propertiesDeactivated.add(propertyElement);
                }
            }

            // ORDER_BY_DISTANCE sorts by ascending distance, ORDER_BY_LOWER_PRICE by ascending
            // price, and ORDER_BY_HIGHER_PRICE by descending price. Any other value keeps the
            // existing order.
            Collections.sort(properties, new Comparator<Property>() {
                @Override
                public int compare(Property p1, Property p2) {
                    if(listOrder == ORDER_BY_DISTANCE) {
                        return Double.compare(p1.getDistance(), p2.getDistance());
                    } else if(listOrder == ORDER_BY_LOWER_PRICE) {
                        return p1.getPrice().compareTo(p2.getPrice());
                    } else if(listOrder == ORDER_BY_HIGHER_PRICE) {
                        return p1.getPrice().compareTo(p2.getPrice()) * -1;
                    }
                    return 0;
                }
            });

            // The same key orders the unavailable group.
            Collections.sort(propertiesDeactivated, new Comparator<Property>() {
                @Override
                public int compare(Property p1, Property p2) {
                    if(listOrder == ORDER_BY_DISTANCE) {
                        return Double.compare(p1.getDistance(), p2.getDistance());
                    } else if(listOrder == ORDER_BY_LOWER_PRICE) {
                        return p1.getPrice().compareTo(p2.getPrice());
                    } else if(listOrder == ORDER_BY_HIGHER_PRICE) {
                        return p1.getPrice().compareTo(p2.getPrice()) * -1;
                    }
                    return 0;
                }
            });

            newPropertyList.clear();

            if(!properties.isEmpty()) {
                Property propertyFirst = properties.get(0);
                propertyFirst.setSection(true);
                propertyFirst.setSectionType(1);

            }

            if(!propertiesDeactivated.isEmpty()) {
                Property propertyFirst = propertiesDeactivated.get(0);
                propertyFirst.setSection(true);
                propertyFirst.setSectionType(2);
            }

            newPropertyList.addAll(properties);
            newPropertyList.addAll(propertiesDeactivated);
            // The contents are swapped while the list object stays, so anything holding the list
            // from getProperties sees the new order.
            availabilityResult.getProperties().clear();
            availabilityResult.getProperties().addAll(newPropertyList);

            // After this timer ends, the rows are redrawn from the reordered list and the loader
            // stops.
            asyncTimerStart = new AsyncTimer();
            asyncTimerStart.start(AsyncTimer.TIME_SECOND,1,1, new AsyncTimerCallback() {
                @Override
                public void onFinish() {
                    MainActivity.this.listProperties.invalidateViews();
                    loader.stopLoader();
                }

                @Override
                public void onTick(long startTime, long elapsedTime, long totalTime, long remainingTime) {

                }
            });
        }
    }

    /**
     * Opens the detail screen for the tapped property, keyed by its availability option id.
     */
    private void onElementListClick(Property property) {
        Intent it = new Intent(this, PropertyActivity.class);
        it.putExtra("availabilityOptionId", property.getAvailabilityOptionId());
        startActivity(it);
    }
    /**
     * Logs a banner click and opens the membership info screen; neither argument changes what is
     * opened.
     */
    private void onElementListClick(Advertising advertising,boolean usingImage) {
        Intent it = new Intent(this, MembershipInfoActivity.class);
        EventManager.addAdvertisingClick(getmFirebaseAnalytics(),getAppEventsLogger(), EventManager.ADVERTISING_BANNER);
        startActivity(it);
    }

    /**
     * Shows one load's elements. With elements it binds a new PropertyAdapter, wires row taps,
     * marks distance as the current order, hides the error panels, prepares the map and, in list
     * mode, shows the sort bar. Without elements it hides the list, then shows the no-availability
     * panel in list mode or dialog 3 in map mode.
     */
    private void fillPropertyList(AvailabilityResult availabilityResult) {

        if(!availabilityResult.getProperties().isEmpty()) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            llAvailabilityFail.setVisibility(View.GONE);
            listProperties.setAdapter(new PropertyAdapter(this, availabilityResult.getProperties(), getImgLoader(), location, PropertyAdapter.SECCTION_TYPE_NORMAL, true));

            listProperties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Advertising rows open the membership modal while the bubble is on screen,
                    // and the membership info screen otherwise.
                    if (adapterView.getAdapter().getItem(position) instanceof Property) {
                        onElementListClick((Property) adapterView.getAdapter().getItem(position));
                    } else if (adapterView.getAdapter().getItem(position) instanceof Advertising) {
                        //If bubble is displaying show Membership Dialog
                        if(bubbleCmp!=null && bubbleCmp.getVisibility() == View.VISIBLE){
                            showMembershipModal();
                        } else {
                            onElementListClick((Advertising) adapterView.getAdapter().getItem(position), false);
                        }
                    }

                }
            });

            // A fresh load counts as distance order, so a tap on the distance button right
            // afterwards changes nothing.
            listOrder = ORDER_BY_DISTANCE;

            llOrderDistance.setBackgroundColor(getResources().getColor(R.color.btn_hover));
            llLowerDistance.setBackgroundColor(getResources().getColor(R.color.btn_second));
            llHigherPrice.setBackgroundColor(getResources().getColor(R.color.btn_second));
            llNetworkFail.setVisibility(View.GONE);
            llGPSFail.setVisibility(View.GONE);

            // Runs on every non-empty load: the first call sets the map up, and later calls only
            // redraw the markers.
            initMap();
            if(isListResult) {
                llShortList.setVisibility(View.VISIBLE);
            }
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            if(isListResult) {
                llAvailabilityFail.setVisibility(View.VISIBLE);
                llGPSFail.setVisibility(View.GONE);
                tvGPSTryAgain.setVisibility(View.GONE);
                llShortList.setVisibility(View.VISIBLE);
            } else {
                showWarningMessage(3);
            }
        }
    }

    /**
     * Handles the availability load. The result is copied into the shared availability object and
     * stored in Globals, then advertising is requested. The list is filled only from that
     * request's callbacks, so ad rows added on success appear in it, and a failed ad request still
     * shows the properties. The rest of this method (toolbar, rating prompt, property catalogue,
     * loaders, menu button) runs once the ad request has been handed to the task controller.
     */
    @Override
    public void onTaskSuccess(Result result) {
        mx.prinotor.sixtynite.service.result.AvailabilityResult availabilityResult = (mx.prinotor.sixtynite.service.result.AvailabilityResult) result;
        availability.getProperties().clear();
        availability.getProperties().addAll(availabilityResult.getProperties());
        getGlobals().setResultAvailability(availability);
        Session newSession = null;
        Account account = SessionManager.getAccount(this);

        if(account != null) {
            newSession = new Session();
            newSession.setConnectionToken(account.getToken());
        }

        // newSession carries the logged-in account's token and is null when logged out; session is
        // the one from SessionService.
        getServiceTaskController().execute(new AdvertisingService(newSession, session, context, 1), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                if (result instanceof AdvertisingResult) {
                    Globals globals = ((Globals) getApplication());
                    // The bubble path is cleared for each advertising result, so a result without
                    // a type 5 entry leaves no old bubble path behind.
                    globals.setBubblePath(null);
                    AdvertisingResult advertising = ((AdvertisingResult) result);
                    if (advertising.getAdvertisingList() != null && !advertising.getAdvertisingList().isEmpty()) {
                        for (AdvertisingDto advertisingDto : advertising.getAdvertisingList()) {
                            // Entries are handled by type id. Type 1 adds an ad row and a banner
                            // from its first resource. Type 5 takes the bubble path from the first
                            // resource's "path" parameter, where the last such parameter wins, and
                            // shows the bubble. Types 3 and 4 store the entry in Globals and open
                            // the membership modal. Several entries of one type are each processed
                            // in turn.
                            if (advertisingDto.getAdvertisingType().getId() == 1) {
                                Resource resource = advertisingDto.getResources().get(0);
                                addAvailabilityAdvertising(resource);
                            }
                            if (advertisingDto.getAdvertisingType().getId() == 5) {
                                Resource resource = advertisingDto.getResources().get(0);
                                String path = "";
                                for (Resource.ResourceParam resourceParam : resource.getParams()) {
                                    if (resourceParam.getName().equals("path")) {
                                        path=resourceParam.getValue();
                                    }
                                }
                                globals.setBubblePath(path);
                                showBubbleCmp();
                            }
                            if (advertisingDto.getAdvertisingType().getId() == 3) {
                                globals.setAdvertisingDto(advertisingDto);
                                showMembershipModal();
                            }
                            if (advertisingDto.getAdvertisingType().getId() == 4) {
                                globals.setAdvertisingDto(advertisingDto);
                                showMembershipModal();
                            }
                        }
                    }
                }
                fillPropertyList(availability);
            }

            @Override
            public void onTaskException(Exception e) {
                fillPropertyList(availability);
            }

            @Override
            public void onCommunicationFailureException() {
                fillPropertyList(availability);
            }
        });

        // Re-enables the toolbar that the error methods disable.
        getToolbar().setStatusEnabled();

        // The prompt shows once per armed launch. Both the decline button and the "Ahora" button
        // mark the app rated and zero the counter, which ends the prompts for this version;
        // "Ahora" also opens the store page, and a missing handler for it is ignored. "Después"
        // stores nothing, so the count, already reset in onCreate, prompts again after five more
        // launches.
        if(this.suggestRate) {
            this.suggestRate = false;
            AlertDialog myDialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog))).create();
            myDialog.setTitle("¿Te gustó Sixtynite? ");
            myDialog.setMessage("Ayúdanos a mejorar calificando la aplicación. ¡Gracias por tu apoyo!");
            myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No, Gracias",  new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences preferences = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("app_rated", true);
                    editor.putInt("attepms_rated", 0);
                    editor.commit();
                }
            });
            myDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ahora",  new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences preferences = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("app_rated", true);
                    editor.putInt("attepms_rated", 0);
                    editor.commit();
                    final String appPackageName = context.getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {

                    }
                }
            });
            myDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Después", new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            myDialog.show();
        }

        // Lazy initialization of the properties
        if(getGlobals().getProperties() == null) {
            // The catalogue is cached in Globals and as JSON under "properties", and is fetched
            // only when neither holds it. Once saved in preferences, the JSON is reused on later
            // launches without a fetch. A saved copy that Gson cannot parse is ignored, leaving
            // the catalogue unset for this run.
            SharedPreferences preferences = context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
            String propertiesJson = preferences.getString("properties","");
            if(propertiesJson.isEmpty()) {
                requestProperties();
            } else {
                try {
                    Properties properties = new Gson().fromJson(propertiesJson, Properties.class);
                    if(properties != null) {
                        getGlobals().setProperties(properties);
                        locationService.setProperties(properties);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            locationService.setProperties(getGlobals().getProperties());
        }

        // Stops whichever loader initMain started and brings back the floating button that
        // initMain hid.
        loader.stopLoader();
        splashLoader.stopLoader();
        menuFloating.showButton();
    }

    /**
     * Inserts one Advertising row, built with 3, right after the first element: [A, B, C] becomes
     * [A, ad, B, C]. A second type 1 entry inserts again after the first element, ahead of the
     * earlier ad. When the resource's "path" parameter is non-empty, that image is also loaded
     * into the banner, and a tap on it opens the membership banner while the bubble is visible or
     * the membership screen otherwise.
     */
    private void addAvailabilityAdvertising(Resource resource) {

        if(availability.getProperties() != null && !availability.getProperties().isEmpty()) {
            int counter = 0;
            List<ElementList> newProperties = new ArrayList<>();
            for(ElementList element: availability.getProperties()) {
                newProperties.add(element);
                if(counter == 0) {
                    Advertising advertising = new Advertising(3);
                    advertising.setResource(resource);
                    newProperties.add(advertising);
                }
                counter++;
            }
            availability.getProperties().clear();
            availability.getProperties().addAll(newProperties);
        }
        if(advertisingImage!=null) {
            String path="";
            for (Resource.ResourceParam resourceParam : resource.getParams()) {
                if (resourceParam.getName().equals("path")) {
                    path=resourceParam.getValue();
                }
            }
            if (!path.isEmpty()) {
                getImgLoader().displayImage(path,path, advertisingImage);
                advertisingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //If bubble is displaying show Membership banner
                        if(bubbleCmp.getVisibility() == View.VISIBLE){
                            bannerMembership.setVisibility(View.VISIBLE);
                        } else {
                            onElementListClick(new Advertising(3),true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the property catalogue, stores it in Globals and in locationService, and saves it as
     * JSON for later launches. Errors and failures are ignored, so the next onTaskSuccess tries
     * again while no copy exists.
     */
    private void requestProperties() {
        getServiceTaskController().execute(new PropertiesService(context,session), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                if(result != null && result.getError() == null) {
                    PropertiesResult propertiesResult = (PropertiesResult)result;
                    if(propertiesResult.getProperties() != null) {
                        MainActivity.this.getGlobals().setProperties(propertiesResult.getProperties());
                        locationService.setProperties(propertiesResult.getProperties());
                        SharedPreferences preferences = MainActivity.this.context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("properties", new Gson().toJson(propertiesResult.getProperties()));
                        editor.commit();
                    }
                }
            }

            @Override
            public void onTaskException(Exception e) {

            }

            @Override
            public void onCommunicationFailureException() {

            }
        });
    }

    /**
     * Failures of the availability load started in onTick show the network error.
     */
    @Override
    public void onTaskException(Exception e) {
        showNetworkError();
    }

    @Override
    public void onCommunicationFailureException() {
        showNetworkError();
    }

    /**
     * Hides the list and sort bar and explains that location access is needed: an inline panel
     * with a retry link in list mode, or dialog 2 in map mode. It then disables the toolbar, stops
     * both loaders and shows the floating button again.
     */
    public void showLocationError(){
        swipeRefreshLayout.setVisibility(View.GONE);
        llShortList.setVisibility(View.GONE);
        ((TextView) llGPSFail.findViewById(R.id.llGPSFailTitle)).setText("Servicios de localización deshabilitados.");
        ((TextView) llGPSFail.findViewById(R.id.llGPSFailText1)).setText("Para mejorar la experiencia Sixtynite debes");
        ((TextView) llGPSFail.findViewById(R.id.llGPSFailText2)).setText("permitir el acceso a tu ubicación.");

        if(isListResult) {
            llGPSFail.setVisibility(View.VISIBLE);
            tvGPSTryAgain.setVisibility(View.VISIBLE);
        } else {
            showWarningMessage(2);
        }
        getToolbar().setStatusDisabled();
        loader.stopLoader();
        splashLoader.stopLoader();
        menuFloating.showButton();
    }

    /**
     * Same handling for connection failures, also used when location permission is missing: the
     * network panel with its retry link, or dialog 1 in map mode.
     */
    public void showNetworkError() {
        swipeRefreshLayout.setVisibility(View.GONE);
        llShortList.setVisibility(View.GONE);
        if(isListResult) {
            llNetworkFail.setVisibility(View.VISIBLE);
            tvTryAgain.setVisibility(View.VISIBLE);
        } else {
            showWarningMessage(1);
        }
        getToolbar().setStatusDisabled();
        loader.stopLoader();
        splashLoader.stopLoader();
        menuFloating.showButton();
    }

    /**
     * First call: finds the map fragment, moves the map's toolbar, requests the map (onMapReady
     * then draws the markers) and installs the wrapper's gesture handlers. Later calls redraw the
     * markers directly.
     */
    public void initMap() {

        if(mapFragment == null) {
            mapFragment = ((ResultMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
            try {
                // The map's toolbar is looked up by the map view's internal ids (there only with
                // Play services). Any NullPointerException in this block is swallowed, and that
                // also skips getMapAsync and the gesture listeners below. mapFragment stays set,
                // though, so later calls go straight to fillMap.
                View mapInternal = mapFragment.getView().findViewById(Integer.parseInt("1"));
                View toolbar = mapInternal == null ? null : ((View) mapInternal.getParent()).findViewById(Integer.parseInt("2"));

                if (toolbar != null && toolbar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                    // Moves the map toolbar to the bottom-left corner. Its bottom margin is 10dp
                    // minus 200px; at a density of 2 that is 20 - 200 = -180px, which pushes it
                    // past the bottom edge.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 100);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);

                    int padding_in_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

                    lp.setMargins(padding_in_px,padding_in_px,padding_in_px,padding_in_px - 200);
                    toolbar.setLayoutParams(lp);
                }

                mapFragment.getMapAsync(this);
                geocoder = new Geocoder(this, Locale.getDefault());
                mapFragment.setOnScaleListener(new MapWrapperLayout.OnScaleListener() {
                    @Override
                    public void onScale(float scale) {
                        // Pinch zoom is applied by hand: mapZoom is scaled by the gesture factor
                        // and clamped to 8..18. From 12, a factor of 1.1 gives 13.2; from 17, a
                        // factor of 1.2 gives 20.4, which is clamped to 18.
                        mapZoom *= scale;
                        mapZoom = Math.max(8.0f, Math.min(mapZoom, 18.0f));
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, mapZoom));
                    }
                });
                mapFragment.setOnDoubleTapListener(new MapWrapperLayout.OnDoubleTapListener() {
                    @Override
                    public void onDoubleTap() {
                        // A double tap zooms in half a level around the current center over 500ms,
                        // and mapZoom is then synced to the real zoom.
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, map.getCameraPosition().zoom + 0.5f), 500, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                mapZoom = map.getCameraPosition().zoom;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                });
                mapFragment.setOnDragListener(new MapWrapperLayout.OnDragListener() {
                    @Override
                    public void onDrag(MotionEvent motionEvent) {
                        // During a drag the search pin appears only after more than ten move
                        // events, so short touches never show it. From then on each move keeps the
                        // pin at the camera center, shows the location button and prompts the user
                        // to place the pin.
                        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                            delayMapMove++;
                            if (delayMapMove > 10) {
                                searchMarker.setVisible(true);
                                searchMarker.setPosition(map.getCameraPosition().target);
                                rlLocationButton.setVisibility(View.VISIBLE);
                                tvMapContainerLocation.setText(getString(R.string.search_edit_text_pin));
                            }
                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            delayMapMove = 0;
                            updateAddress(delayMapMove);
                            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                                @Override
                                public void onCameraMove() {
                                    delayMapMove++;
                                    searchMarker.setVisible(true);
                                    if (delayMapMove == 1) {
                                        animateMarker(searchMarker, map.getCameraPosition().target, false);
                                    }
                                    updateAddress(delayMapMove);
                                }
                            });
                            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition cameraPosition) {
                                    delayMapMove++;
                                    searchMarker.setVisible(true);
                                    if (delayMapMove == 1) {
                                        animateMarker(searchMarker, map.getCameraPosition().target, false);
                                    }
                                    updateAddress(delayMapMove);
                                }
                            });
                        }
                    }
                });
            }catch (NullPointerException e){}
        } else {
            fillMap();
        }
    }

    public void getMyLocation(View view) {
        // Both coordinates come from map.getMyLocation(), so until the map is ready and has a fix
        // this does nothing.
        if (map == null || map.getMyLocation() == null) {
            return;
        }
        // The camera keeps its current zoom; the pin and its button are hidden because the view is
        // back on the device position.
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(map.getMyLocation().getLatitude(),
                map.getMyLocation().getLongitude()),map.getCameraPosition().zoom);
        map.animateCamera(cu);
        searchMarker.setVisible(false);
        rlLocationButton.setVisibility(View.GONE);
    }

    /**
     * Opens the property detail for the tapped info window, found by marker id in
     * markerIdentifier.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Integer property = markerIdentifier.get(marker.getId());
        Intent it = new Intent(this, PropertyActivity.class);
        it.putExtra("availabilityOptionId", property);
        startActivity(it);
    }

    /**
     * Passes raw screen coordinates to the pinch detector, and returns false so the touched view
     * still handles the event.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        event.setLocation(event.getRawX(),event.getRawY());
        mScaleDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Closes any open search (panel, toolbar and keyboard) before opening or closing the floating
     * menu.
     */
    public void toggleMenuFloat(View v) {
        System.out.println("toggleMenuFloat");
        cancelSearch();
        getToolbar().cancelSearch();
        menuFloating.toogle();
    }

    /**
     * Reload entry point for search, radius, pull-to-refresh and retry dialogs. Clearing the
     * camera listener stops pin and address updates from camera moves during the reload, and
     * initMain(false) uses the plain loader.
     */
    public synchronized void startRunMainActivity() {
        if(this.map != null) {
            map.setOnCameraChangeListener(null);
        }
        initMain(false);
    }

    /**
     * Dialogs used in map mode: 1 for no network and 2 for no location, both retrying through
     * startRunMainActivity on confirm, and 3 for no availability, with no callback. Any other id
     * shows nothing. The dialog is kept in the inherited dialog field.
     */
    public void showWarningMessage(int msgId) {
        AlertDialog myDialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog))).create();
        if (msgId == 1) {
            dialog = new  DialogError(this, new DialogCallback() {
                @Override
                public void onSuccess() {
                    startRunMainActivity();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(getResources().getString(R.string.dialog_not_network));
            dialog.setLabelButtonOk(getResources().getString(R.string.dialog_network_try));
            dialog.show();

        } else if (msgId == 2) {
            dialog = new  DialogError(this, new DialogCallback() {
                @Override
                public void onSuccess() {
                    startRunMainActivity();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(getResources().getString(R.string.dialog_not_location));
            dialog.setLabelButtonOk(getResources().getString(R.string.dialog_network_try));
            dialog.show();

        } else if (msgId == 3) {

            dialog = new  DialogError(this, null);
            dialog.setTitle(getResources().getString(R.string.dialog_info_avail));
            dialog.setDescription(getResources().getString(R.string.dialog_not_availability));
            dialog.show();
        }
    }
    /**
     * Searches around the dropped pin only after a geocoded address has replaced both placeholder
     * texts. That address becomes a location search result with id "1", location mode switches to
     * the pin's coordinates, and the screen reloads.
     */
    public void onSearchClickButton(View view) {
        if (!tvMapContainerLocation.getText().equals(getString(R.string.search_edit_text_loc)) &&
                !tvMapContainerLocation.getText().equals(getString(R.string.search_edit_text_pin))) {
            SearchResult result = new SearchResult("1", tvMapContainerLocation.getText().toString(), SearchResult.LOCATION_TYPE);
            locationService.setLatLongMode(searchMarker.getPosition().latitude, searchMarker.getPosition().longitude);
            getToolbar().getInputText().setSearchResult(result);
            map.setOnCameraChangeListener(null);
            startRunMainActivity();
        }
    }

    /**
     * Handles taps in the predictive result list. A place result switches location mode to that
     * place id, closes search and reloads. A property result looks up that single property and
     * opens its detail, or shows a no-availability dialog on an empty result or a failure. A null
     * item at position 0 is the header, the "my location" choice.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        SearchResult item = (SearchResult)adapterView.getAdapter().getItem(position);

        if(item != null) {
            if (item.getType() == SearchResult.LOCATION_TYPE) {
                locationService.setPlaceLocationMode(item.getId());
                getToolbar().getInputText().setSearchResult(item);
                llResultSearch.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                hideKeyboard();
                startRunMainActivity();
            } else if (item.getType() == SearchResult.PROPERTY_TYPE) {

                loader.startLoader();
                hideKeyboard();
                AvailabilityCriteriaRequest availabilityCriteriaRequest = new AvailabilityCriteriaRequest();
                // The result id must parse as an integer, or Integer.valueOf throws
                // NumberFormatException before any request is made.
                availabilityCriteriaRequest.getPropertyIds().add(Integer.valueOf(item.getId()));
                Session newSession = null;
                Account account = SessionManager.getAccount(this);

                if(account != null) {
                    newSession = new Session();
                    newSession.setConnectionToken(account.getToken());
                }

                getServiceTaskController().execute(new PropertiesByCriteriaService(context, session, newSession, location, availabilityCriteriaRequest), new AsyncTaskCallback() {
                    @Override
                    public void onTaskSuccess(Result result) {
                        mx.prinotor.sixtynite.service.result.AvailabilityResult availabilityResult = (mx.prinotor.sixtynite.service.result.AvailabilityResult) result;
                        loader.stopLoader();
                        // Only the first returned element is opened, and it is cast to Property.
                        if(availabilityResult!=null && availabilityResult.getProperties()!=null && availabilityResult.getProperties().size() > 0) {
                            Property property = (Property) availabilityResult.getProperties().get(0);
                            Intent it = new Intent(context, PropertyActivity.class);
                            it.putExtra("availabilityOptionId", property.getAvailabilityOptionId());
                            startActivity(it);
                        } else {
                            dialog = new  DialogError(context);
                            dialog.setTitle(getResources().getString(R.string.dialog_info_avail));
                            dialog.setDescription(getResources().getString(R.string.dialog_not_availability_criteria));
                            dialog.show();
                        }
                    }

                    @Override
                    public void onTaskException(Exception e) {
                        loader.stopLoader();
                        dialog = new  DialogError(context);
                        dialog.setTitle(getResources().getString(R.string.dialog_info_avail));
                        dialog.setDescription(getResources().getString(R.string.dialog_not_availability_criteria));
                        dialog.show();
                    }

                    @Override
                    public void onCommunicationFailureException() {
                        loader.stopLoader();
                        dialog = new  DialogError(context);
                        dialog.setTitle(getResources().getString(R.string.dialog_info_avail));
                        dialog.setDescription(getResources().getString(R.string.dialog_not_availability_criteria));
                        dialog.show();
                    }
                });
            }
        } else {
            // Null items elsewhere, such as the footer, do nothing.
            if (position == 0) {
                getToolbar().getInputText().setMyLocationResult();
                llResultSearch.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
                hideKeyboard();
                if (optionsMenu != null) {
                }
                // The reload runs only when current-location mode could be set.
                if (locationService.setCurrentLocationMode()) {
                    startRunMainActivity();
                }
            }
        }
    }

    /**
     * Marks the intro page dots. All five are dimmed to half opacity at once (zero duration with
     * fill after), then the dot for position 1 to 5 is restored to full. Any other position leaves
     * all five dimmed.
     */
    public void startSelector(int position) {
        AlphaAnimation inAnimation = new AlphaAnimation(1.0f, 0.5f);
        inAnimation.setDuration(0);
        inAnimation.setFillAfter(true);

        AlphaAnimation outAnimation = new AlphaAnimation(0.5f,  1.0f);
        outAnimation.setDuration(0);
        outAnimation.setFillAfter(true);

        ivSelector_1.startAnimation(inAnimation);
        ivSelector_2.startAnimation(inAnimation);
        ivSelector_3.startAnimation(inAnimation);
        ivSelector_4.startAnimation(inAnimation);
        ivSelector_5.startAnimation(inAnimation);

        if(position == 1) {
            ivSelector_1.startAnimation(outAnimation);
        } else if (position == 2) {
            ivSelector_2.startAnimation(outAnimation);
        } else if (position == 3) {
            ivSelector_3.startAnimation(outAnimation);
        } else if (position == 4) {
            ivSelector_4.startAnimation(outAnimation);
        } else if (position == 5) {
            ivSelector_5.startAnimation(outAnimation);
        }
    }

    /**
     * The pull spinner stops at once; the reload shows the regular loader instead.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        startRunMainActivity();
    }

    /**
     * Retry from the network panel: shows the loader, hides both retry links and reruns initMain.
     */
    public void onClickStartMainActivity(View view) {
        loader.startLoader();
        tvTryAgain.setVisibility(View.GONE);
        tvGPSTryAgain.setVisibility(View.GONE);
        initMain(false);
    }

    /**
     * Retry from the location panel; only its own retry link is hidden.
     */
    public void onClickStartMainActivityGPS(View view) {
        loader.startLoader();
        tvGPSTryAgain.setVisibility(View.GONE);
        initMain(false);
    }

    @Override
    public void clickOnSpace(View view) {
    }

    /**
     * While the footer shows the regular label, this advances one page. On the last page, where
     * onPageScrolled set the final label, it closes the intro, stores first_intall as false and
     * starts loading with the splash.
     */
    public void onSkipIntro(View view) {
        if (tvReady.getText().toString().equals(getResources().getString(R.string.intro_footer))) {
            introPager.setCurrentItem(introPager.getCurrentItem() + 1, true);
        } else {
            viewPagerIntro.setVisibility(View.GONE);
            firstIntall = false;
            SharedPreferences preferences = getSharedPreferences("MyConfig", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_intall", firstIntall);
            editor.commit();
            initMain(true);
        }
    }

    /**
     * Runs while a page scrolls, so the dots and footer follow the page on the left of the swipe:
     * positions 0 to 3 keep the regular footer, and position 4, the fifth page, shows the final
     * label and color.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        startSelector(position + 1);
        if (position != 4) {
            tvReady.setText(getResources().getString(R.string.intro_footer));
            llReady.setBackgroundColor(getResources().getColor(R.color.intro_footer));

        } else {
            tvReady.setText(getResources().getString(R.string.intro_footer_final));
            llReady.setBackgroundColor(getResources().getColor(R.color.reservation));
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void openMaps(View v) {
        startActivity(new Intent(this, MapActivity.class));
    }

    public void switchView(View v) {
        switchView();
    }

    /**
     * Toggles between list and map, and shows dialog 2 instead when there is no fix. Entering map
     * mode hides the list and sort bar, enables the my-location layer if the map already exists,
     * and prepares or redraws the map. Going back to the list reverses this.
     */
    public void switchView() {
        cancelSearch();
        getToolbar().cancelSearch();
        if(location==null) {
            showWarningMessage(2);
        } else {
            if (isListResult) {
                swipeRefreshLayout.setVisibility(View.GONE);
                llShortList.setVisibility(View.GONE);
                mapContainer.setVisibility(View.VISIBLE);
                if (map!=null) {
                    map.setMyLocationEnabled(true);
                }
                initMap();
                isListResult = false;
                getToolbar().setListView();
                setTrackerInfo("List Map");
            } else {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                llShortList.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.GONE);
                if (map!=null) {
                    map.setMyLocationEnabled(false);
                }
                isListResult = true;
                getToolbar().setMapView();
            }
        }
    }

    public void openWhy(View v) {
        startActivity(new Intent(this, WhyTheseHotelsActivity.class));
    }

    /**
     * Reflection makes the action bar overflow show item icons, only for a menu whose class is
     * named MenuBuilder. A missing method is logged; any other reflection error is rethrown
     * unchecked.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(featureId == Window.FEATURE_ACTION_BAR && menu != null
                && menu.getClass().getSimpleName().equals("MenuBuilder")){
            try{
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            }
            catch(NoSuchMethodException e){
                Log.e("", "onMenuOpened", e);
            }
            catch(Exception e){
                throw new RuntimeException(e);
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * touchCancel is set before focus is cleared, so the focus listener undoes the next focus
     * gain. The result panel closes and the keyboard hides.
     */
    private void cancelSearch() {
        llResultSearch.setVisibility(View.GONE);
        llContent.setVisibility(View.VISIBLE);
        touchCancel = true;
        getToolbar().getInputText().clearFocus();
        hideKeyboard();
    }

    //Comienza Mapa
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(googleMap != null) {
            map = googleMap;
            if (map != null) {
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
                map.moveCamera(center);
                map.moveCamera(zoom);
                fillMap();
            }

        }
    }

    /**
     * Redraws the map from the shared availability. The map is cleared and the built-in zoom and
     * rotation gestures are turned off, since the wrapper handles pinch and double tap. Each
     * Property except section type 3 becomes a price marker, with the membership icon first, then
     * the available one, else the default, and is recorded by marker id. The current-location pin
     * is added only when getCurrentLocation() is false, the hidden search pin goes at the
     * location, and the camera fits all of these on screen.
     */
    private void  fillMap() {

        Globals globals = ((Globals)getApplication());

        if(globals != null && this.map != null) {
            // Uses the location stored in Globals, not the activity's field.
            Location location = globals.getLocation();
            Marker currentMarker;
            this.map.clear();

            this.map.getUiSettings().setMapToolbarEnabled(false);
            this.map.getUiSettings().setCompassEnabled(false);
            this.map.getUiSettings().setRotateGesturesEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(false);
            this.map.getUiSettings().setZoomGesturesEnabled(false);
            this.map.getUiSettings().setMyLocationButtonEnabled(true);
            AvailabilityResult result = globals.getResultAvailability();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (result != null) {
                for (ElementList el : result.getProperties()) {
                    if (el instanceof Property) {
                        Property property = (Property)el;
                        if(property.getSectionType() != null && property.getSectionType() == 3) {
                            continue;
                        }

                        Drawable mIcon = getResources().getDrawable(R.drawable.marker_shape);
                        if(property.isMembership()){
                            mIcon = getResources().getDrawable(R.drawable.marker_shape_2);
                        } else if(property.getAvailable()){
                            mIcon = getResources().getDrawable(R.drawable.marker_shape_1);
                        }
                        // Prices are rounded to whole numbers, e.g. 850.00 gives "$850" and
                        // 850.50 gives "$851".
                        currentMarker =  this.map.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromBitmap(DrawableBitmap.drawTextToBitmap(this,mIcon,"$" + property.getPrice().setScale(0, BigDecimal.ROUND_HALF_UP).toString())))
                                        .position(new LatLng(Double.valueOf(property.getLatitude()), Double.valueOf(property.getLongitude())))
                                        .snippet("Distancia: " + BigDecimal.valueOf(property.getDistance()).setScale(2, BigDecimal.ROUND_FLOOR).toString() + " KM")
                                        .title(property.getName())

                        );
                        builder.include(currentMarker.getPosition());
                        // Both maps feed MyInfoWindowAdapter and onInfoWindowClick.
                        markerIdentifierCategories.put(currentMarker.getId(), property.getCategory().getId());
                        markerIdentifier.put(currentMarker.getId(), property.getAvailabilityOptionId());
                    }
                }
                if (!globals.getCurrentLocation()) {
                    this.map.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.current_pin)))
                            .position(new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()))))
                            .setDraggable(false);
                }
                // Search pin, hidden until the map is dragged
                searchMarker = this.map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.search_pin)))
                        .position(new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()))));
                searchMarker.setDraggable(false);
                searchMarker.setVisible(false);
                rlLocationButton.setVisibility(View.GONE);
                builder.include(new LatLng(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude())));
            }

            map.setInfoWindowAdapter(new MyInfoWindowAdapter(markerIdentifierCategories,markerIdentifier));
            map.setOnInfoWindowClickListener(this);

            // The bounds are fitted to the full screen size with no padding.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), displaymetrics.widthPixels,
                    displaymetrics.heightPixels, 0);
            map.animateCamera(cu);

            mapZoom = map.getCameraPosition().zoom;
            this.directionsService = new DirectionsService();
        }
    }

    /**
     * Debounced reverse geocoding for the search pin. The label shows the searching placeholder at
     * once. 500ms later the lookup runs only if no move has happened since, so delayMapMove still
     * equals delay, and the pin is visible. Moves numbered 1, 2 and 3 in quick succession schedule
     * three checks, and only the one holding 3 geocodes.
     */
    private synchronized void updateAddress(final int delay) {
        tvMapContainerLocation.setText(getString(R.string.search_edit_text_loc));
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                if (delayMapMove == delay && searchMarker.isVisible()) {
                    try {
                        List<Address> addresses = geocoder.getFromLocation(searchMarker.getPosition().latitude, searchMarker.getPosition().longitude, 1);
                        String address = "";
                        if (addresses.size() > 0) {
                            Address addressObj = addresses.get(0);
                            if(addressObj.getMaxAddressLineIndex() > 0) {
                                for(int i=0;i <= addressObj.getMaxAddressLineIndex(); i++) {
                                    address += addresses.get(0).getAddressLine(i) + ", ";
                                }
                            } else {
                                try {
                                    address = addresses.get(0).getAddressLine(0) + ", ";
                                } catch(Exception e) {

                                }
                            }
                        }
                        tvMapContainerLocation.setText(address);
                        if (searchMarker.isVisible()) {
                            rlLocationButton.setVisibility(View.VISIBLE);
                        }
                    } catch (IOException e) {
                        // On a geocoder I/O error the placeholder text stays.
                        e.printStackTrace();
                    }
                }
            }
        }, 500);
    }

    /**
     * Moves the marker to toPosition by linear interpolation over 100ms, one frame every 16ms on
     * the handler's thread. At 50ms t is 0.5 and the marker sits halfway. The start is the
     * marker's current position taken through the map projection. On the last frame the marker is
     * hidden or shown as hideMarker asks.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition,
                              final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = map.getProjection();
        final LatLng startLatLng = proj.fromScreenLocation(proj.toScreenLocation(marker.getPosition()));
        final long duration = 100;
        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Accumulates pinch scale into mScaleFactor, clamped to 0.5..5: 4 times 1.5 gives 6, which is
     * stored as 5. Returning true makes the detector report each factor relative to the previous
     * event.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 5.0f));
            return true;
        }
    }

    /**
     * Consumes every touch that reaches the activity itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        setTrackerInfo("List Hotels");
    }

    /**
     * Records this screen as last view 1 in Globals.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Globals globals = ((Globals) getApplication());
        globals.setLastView(1);
    }

    /**
     * A new intent carrying a deep link is forwarded; otherwise any loader still running is
     * stopped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        super.onStart();
        boolean isValidDeeplink = callDeepLink(intent.getData());
        if(!isValidDeeplink){
            loader.stopLoader();
        }
    }

    /**
     * Same icon reflection as onMenuOpened, for the options panel; here every failure is only
     * logged.
     */
    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {

        if (menu != null && menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e);
            }
        }

        return super.onPrepareOptionsPanel(view, menu);
    }

    /**
     * An OK result from any screen started here is rerouted. With no saved account it goes to
     * registration (request 1); otherwise request 1 reopens the account screen and request 2
     * reopens favorites. Other results do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Activity returned OK
        if (resultCode == RESULT_OK) {
            //Without an account send to registration, otherwise reopen the requested screen
            if(SessionManager.getAccount(this) == null){
                startActivityForResult(new Intent(this, RegisterAccountActivity.class), 1);
            }else if(requestCode == 1){
                startActivityForResult(new Intent(this, MyAccountActivity.class), 1);
            }else if(requestCode == 2){
                startActivityForResult(new Intent(this, FavoritesActivity.class), 2);
            }
        }
    }

    /**
     * In list mode, back asks for confirmation before leaving; in map mode it returns to the list.
     */
    @Override
    public void onBackPressed() {
        if(isListResult){
            Dialog dialog = new  DialogInfo(this, new DialogCallback() {
                @Override
                public void onSuccess() {
                    MainActivity.super.onBackPressed();
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setTitle(getResources().getString(R.string.dialog_confirm_action));
            dialog.setDescription(getResources().getString(R.string.dialog_main_exit));
            dialog.setLabelButtonOk(getResources().getString(R.string.dialog_exit));
            ((DialogInfo)dialog).enableCancelButton();
            dialog.show();

        }
        else {
            switchView();
        }
    }

    /**
     * For request code 8, a grant reruns initMain with the plain loader. A denial, or a cancelled
     * request with empty arrays, shows the location error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        switch (requestCode) {
            case 8: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initMain(false);

                } else {
                    showLocationError();
                }
            }
        }
    }

    /**
     * Builds the custom info window for property markers, reusing one inflated view for every
     * marker.
     */
    public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private HashMap<String, Integer> markerCategoryIds = new HashMap<String, Integer>();
        private HashMap<String, Integer> markerOptionIds = new HashMap<String, Integer>();
        private final View myContentsView;

        /**
         * fillMap passes (markerIdentifierCategories, markerIdentifier): category ids and
         * availability option ids, both keyed by marker id.
         */
        MyInfoWindowAdapter(HashMap<String, Integer> markerCategoryIds,HashMap<String, Integer> markerOptionIds) {
            this.markerCategoryIds = markerCategoryIds;
            this.markerOptionIds = markerOptionIds;
            myContentsView = getLayoutInflater().inflate(R.layout.info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Each call resizes the shared view to full width and 300dp high and sets the title,
            // before the marker is checked.
            myContentsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(300,getMetrics())));
            ((TextView) myContentsView.findViewById(R.id.title)).setText(marker.getTitle());

            Integer categoryId = markerCategoryIds.get(marker.getId());
            // Markers without a category, such as the location and search pins, get the map's
            // default window.
            if (categoryId == null) {
                return null;
            }

            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
            tvSnippet.setText(marker.getSnippet());

            // The category icon is the drawable named "cat" followed by the id; category 4 uses
            // cat4.
            Integer categoryIconId = getResources().getIdentifier("cat" + categoryId, "drawable", getPackageName());
            ((ImageView) myContentsView.findViewById(R.id.llMapCategoryIcon)).setImageDrawable(getResources().getDrawable(categoryIconId));

            Integer availabilityOptionId = markerOptionIds.get(marker.getId());

            Property property = null;
            // This is a linear search over the current availability result. property is reset to
            // null after each non-matching Property, so it is non-null after the loop only when an
            // element's availability option id equals availabilityOptionId.
            for (ElementList el : getGlobals().getResultAvailability().getProperties()) {
                if(el instanceof Property) {
                    property = (Property) el;
                    if (property.getAvailabilityOptionId().equals(availabilityOptionId)) {
                        break;
                    }
                    property = null;
                }
            }
            // The route starts at the current coordinates when both are non-zero, and at the
            // search location otherwise. directionsService receives the property, both points, the
            // map and the snippet view.
            if(property != null) {
                Point from = null;
                if(location.getCurrentLat() != 0 && location.getCurrentLong() != 0) {
                    from = new Point(Double.valueOf(location.getCurrentLat()), Double.valueOf(location.getCurrentLong()));
                } else {
                    from = new Point(Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()));
                }
                Point to = new Point(Double.valueOf(property.getLatitude()), Double.valueOf(property.getLongitude()));
                directionsService.setRoute(property,  from, to, map, tvSnippet);
            }
            return myContentsView;
        }

        /**
         * Returning null here defers to getInfoWindow, and to the default window when that also
         * returns null.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

}
