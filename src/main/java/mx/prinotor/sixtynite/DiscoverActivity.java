/*
 * Builds an availability search from up to three filter sections (categories, stay type with an
 * hours slider, price slider) plus attractions held in globals, and sends it as a two-step service
 * call. Each section is a SectionControl whose view tag ("1", "2", "3") lets onOffSection route
 * layout clicks to it. Every toggle listener ends in checkDataDiscover, which shows the discover
 * button only while some filter is set. discover() first runs SessionService, then
 * PropertiesByCriteriaService with the request built from the active sections, and the second
 * result returns to this activity's own callback methods. A non-empty result is stored in globals
 * before DiscoverResultActivity is started; failures show dialogs whose retry button calls
 * discover again.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.controller.request.AvailabilityCriteriaRequest;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Amenity;
import mx.prinotor.sixtynite.service.PropertiesByCriteriaService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.CategoriesControl;
import mx.prinotor.sixtynite.util.SectionControl;
import mx.prinotor.sixtynite.util.Slider;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

public class DiscoverActivity extends AbstractActivity implements AsyncTaskCallback{

    private Context context;
    /**
     * Holds the activity as a callback so the anonymous SessionService callback in discover() can
     * pass it to the second task, where a plain this would mean the inner class.
     */
    private AsyncTaskCallback asyncTaskCallback = this;

    private Globals globals;
    private CmpBottomNavigator bottomNavigator;
    private Loader loader;

    private View rlSliderHours;
    private View rlSliderPrice;
    private Button btnPerHours;
    private Button btnAllNight;
    private View rlBtnDiscover;

    private View llSCCategories;
    private View llSCHours;
    private View llSCPrice;

    private TextView tvAttractions;

    private SectionControl scCategories;
    private SectionControl scHours;
    private SectionControl scPrice;

    private Slider sliderHours;
    private Slider sliderPrice;

    private CategoriesControl categoriesControl;

    private Location location;
    private Session userSession;

    private AvailabilityCriteriaRequest request;

    /**
     * enabled mirrors whether the stay section is on; perHours and allNight record the stay
     * choice, and touchLeft/touchRight keep at most one of them true.
     */
    public boolean enabled;
    private boolean perHours;
    private boolean allNight;

    public DiscoverActivity() {
        super();
        context = this;
        enabled = true;
        perHours = false;
        allNight = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_dicover, false);

        this.rlSliderHours = findViewById(R.id.rlSliderHours);
        this.rlSliderPrice = findViewById(R.id.rlSliderPrice);
        this.btnPerHours = (Button) findViewById(R.id.btnPerHours);
        this.btnAllNight = (Button) findViewById(R.id.btnAllNight);
        this.rlBtnDiscover = findViewById(R.id.rlBtnDiscover);
        // Hidden until checkDataDiscover finds at least one active filter.
        this.rlBtnDiscover.setVisibility(View.GONE);

        this.llSCCategories = findViewById(R.id.llSCCategories);
        // These tags are the values onOffSection compares against, so changing one here means
        // changing it there too.
        this.llSCCategories.setTag("1");
        this.llSCHours = findViewById(R.id.llSCHours);
        this.llSCHours.setTag("2");
        this.llSCPrice = findViewById(R.id.llSCPrice);
        this.llSCPrice.setTag("3");

        this.tvAttractions = (TextView) findViewById(R.id.tvAttractions);

        this.globals = getGlobals();
        // Clears attractions left over from an earlier visit so the empty label set next matches
        // the shared state that discover() reads.
        this.globals.getAttractionsSelected().clear();
        this.tvAttractions.setText(getResources().getString(R.string.attractions_select_empty));

        this.scCategories = new SectionControl(llSCCategories, Utils.getDPI(20, getMetrics()), Utils.getDPI(60, getMetrics()), this);
        this.scCategories.setOnToogleListener(new SectionControl.OnToogleListener() {
            @Override
            public void onToogle(boolean active) {
                // Turning categories on with nothing picked selects a default button, so an active
                // section carries at least one category.
                if(active){
                    categoriesControl.enable();
                    if(categoriesControl.getButtonsSelected().isEmpty()){
                        categoriesControl.defaultBtnSelected();
                    }
                }else{
                    categoriesControl.disable();
                }

                checkDataDiscover();
            }
        });

        this.scHours = new SectionControl(llSCHours, Utils.getDPI(20, getMetrics()), Utils.getDPI(60, getMetrics()), this);
        this.scHours.setOnToogleListener(new SectionControl.OnToogleListener() {
            @Override
            public void onToogle(boolean active) {
                // enableStay restores the earlier per-hours or all-night choice, or defaults to
                // per hours.
                if(active){
                    enableStay();
                }else{
                    disableStay();
                }

                checkDataDiscover();
            }
        });

        this.sliderHours = new Slider(rlSliderHours, this);
        this.sliderHours.init();
        // The hours slider stays disabled until per hours is chosen; touching it routes to
        // touchSlider.
        this.sliderHours.setEnabled(false);
        this.sliderHours.setOnTouchListener(new Slider.OnTouchListener() {
            @Override
            public void onTouch() {
                touchSlider();
            }
        });

        this.scPrice = new SectionControl(llSCPrice, Utils.getDPI(20, getMetrics()), Utils.getDPI(60, getMetrics()), this);
        this.scPrice.setOnToogleListener(new SectionControl.OnToogleListener() {
            @Override
            public void onToogle(boolean active) {
                if(active){
                    sliderPrice.setEnabled(true);
                }else{
                    sliderPrice.setEnabled(false);
                }

                checkDataDiscover();
            }
        });

        this.sliderPrice = new Slider(rlSliderPrice, this);
        // The price slider is fully configured (steps, unit range, factor, type, default range)
        // before init() is called.
        this.sliderPrice.setSteps(40);
        this.sliderPrice.setMinMaxUnits(1, 20);
        this.sliderPrice.setFactor(100);
        this.sliderPrice.setSliderType(Slider.SLIDER_TYPE_PRICE);
        this.sliderPrice.setDefaultValues(5, 10);

        this.sliderPrice.init();
        // Starts disabled; touching it runs touchSliderPrice, which switches the price section on.
        this.sliderPrice.setEnabled(false);
        this.sliderPrice.setOnTouchListener(new Slider.OnTouchListener() {
            @Override
            public void onTouch() {
                touchSliderPrice();
            }
        });

        this.categoriesControl = new CategoriesControl(this);
        this.categoriesControl.setOnTouchListener(new CategoriesControl.OnTouchListener() {
            @Override
            public void onTouch(int categoryId) {
                // Keeps the section in step with the buttons: deselecting the last category turns
                // the section off, any selection turns it on.
                if(categoriesControl.getButtonsSelected().isEmpty()){
                    scCategories.toogle(false);
                } else {
                    scCategories.toogle(true);
                }
            }
        });

        loader = new Loader(this);

        this.bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);
        // Position 2 is this screen, and the switch below has no case for it, so tapping it again
        // does nothing.
        this.bottomNavigator.setSelectedButton(2);
        this.bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View view, int position) {
                System.out.println("Click bottomNavigator");
                Intent intent;
                switch (position){
                    case 1:
                        intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 3:
                        intent = new Intent(context, FavoritesActivity.class);
                        // Request codes 2 and 1 are not told apart by onActivityResult, which only
                        // checks for RESULT_OK.
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case 4:
                        // A stored account decides between the account screen and registration.
                        Account account = SessionManager.getAccount(context);
                        if(account == null){
                            intent = new Intent(context, RegisterAccountActivity.class);
                        }else{
                            intent = new Intent(context, MyAccountActivity.class);
                        }

                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Discover");
    }

    /**
     * Opens the attraction picker; on RESULT_OK, onActivityResult rebuilds the label from the
     * globals selection.
     */
    public void openAmenities(View view){
        Intent intent = new Intent(this, AmenitiesActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * Views without a tag, or with a tag other than "1" to "3", are ignored.
     */
    public void onOffSection(View view){
        if(view.getTag() != null){
            if(view.getTag().equals("1")){
                scCategories.toogle();
            }else if(view.getTag().equals("2")){
                scHours.toogle();
            }else if(view.getTag().equals("3")){
                scPrice.toogle();
            }
        }
    }

    /**
     * Unselects both buttons but keeps perHours and allNight, so enableStay can restore the same
     * choice later.
     */
    private void disableStay(){
        this.onOffButton(btnPerHours, false, true);
        this.onOffButton(btnAllNight, false, false);

        this.sliderHours.setEnabled(false);
        this.enabled = false;
    }

    /**
     * Because enabled is still false when touchLeft runs from here, touchLeft first resets both
     * flags and then selects per hours.
     */
    private void enableStay(){
        if(this.perHours){
            this.onOffButton(btnPerHours, true, true);
            this.sliderHours.setEnabled(true);
        }else if(this.allNight){
            this.onOffButton(btnAllNight, true, true);
        }else{
            touchLeft();
        }

        this.enabled = true;
    }

    /**
     * A button tagged "1" toggles per hours (left); any other tag toggles all night (right).
     */
    public void clickStay(View view){
        if(view instanceof Button){
            if(view.getTag().equals("1")){
                touchLeft();
            }else{
                touchRight();
            }
        }
    }

    /**
     * Touching the slider switches to per hours unless per hours is already on, because touchLeft
     * on an active per-hours choice would turn it off. With the section off, touchLeft resets the
     * flags first, so it always ends with per hours on.
     */
    private void touchSlider(){
        if(enabled){
            if(!perHours)
                touchLeft();
        }else{
            touchLeft();
        }
    }

    /**
     * Touching the price slider both activates its section and enables the slider.
     */
    private void touchSliderPrice(){
        scPrice.toogle(true);
        sliderPrice.setEnabled(true);
    }

    /**
     * Toggles per hours. With the section off, both flags are reset first, so the else branch
     * selects per hours. With per hours on, it is turned off, and since allNight is then false the
     * whole section goes off. Selecting per hours also clears all night, keeping the two
     * exclusive.
     */
    private void touchLeft(){
        if(!enabled){
            this.onOffButton(btnPerHours, false, true);
            this.onOffButton(btnAllNight, false, false);
            perHours = false;
            allNight = false;
        }

        if(this.perHours){
            this.perHours = false;
            this.onOffButton(btnPerHours, false, true);
            this.sliderHours.setEnabled(false);
            if(!this.allNight)
                scHours.toogle(false);
        }else{
            this.perHours = true;
            this.onOffButton(btnPerHours, true, true);
            this.sliderHours.setEnabled(true);
            scHours.toogle(true);

            if(allNight){
                this.allNight = false;
                this.onOffButton(btnAllNight, false, false);
            }
        }
    }

    /**
     * Mirror of touchLeft for all night: selecting it clears per hours and disables the hours
     * slider, and unselecting it turns the section off when per hours is also off.
     */
    private void touchRight(){
        if(!enabled){
            this.onOffButton(btnPerHours, false, true);
            this.onOffButton(btnAllNight, false, false);
            perHours = false;
            allNight = false;
        }

        if(this.allNight){
            this.allNight = false;
            this.onOffButton(btnAllNight, false, false);
            if(!perHours)
                scHours.toogle(false);
        }else{
            this.allNight = true;
            this.onOffButton(btnAllNight, true, true);
            scHours.toogle(true);

            if(perHours){
                this.perHours = false;
                this.onOffButton(btnPerHours, false, true);
                this.sliderHours.setEnabled(false);
            }
        }
    }

    /**
     * selected picks the btn drawables and unselected the principal ones; left chooses the left-
     * or right-rounded shape. From Lollipop on, the themed getDrawable and setBackground are used,
     * and the older calls are used below that.
     */
    private void onOffButton(Button button, boolean selected, boolean left){
        if(selected){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(left)
                    button.setBackground(getResources().getDrawable(R.drawable.corner_radius_btn_left, getTheme()));
                else
                    button.setBackground(getResources().getDrawable(R.drawable.corner_radius_btn_right, getTheme()));
            } else {
                if(left)
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_btn_left));
                else
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_btn_right));
            }
        }else{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if(left)
                    button.setBackground(getResources().getDrawable(R.drawable.corner_radius_principal_left, getTheme()));
                else
                    button.setBackground(getResources().getDrawable(R.drawable.corner_radius_principal_right, getTheme()));
            } else {
                if(left)
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_principal_left));
                else
                    button.setBackgroundDrawable(getResources().getDrawable(R.drawable.corner_radius_principal_right));
            }
        }
    }

    /**
     * The view argument is not read, which lets the retry dialogs call discover(null). The loader
     * check blocks a second search while one runs, and checkDataDiscover requires at least one
     * filter.
     */
    public void discover(View view){
        if(!loader.isActive() && checkDataDiscover()){
            loader.startLoader(getResources().getString(R.string.loading_search));
            Account account = SessionManager.getAccount(this);

            // Without an account (none yet, or logged out since the last search) no user session
            // is sent.
            userSession = null;
            if(account != null){
                userSession = new Session();
                userSession.setConnectionToken(account.getToken());
            }

            // A missing location stops the loader and shows warning 2, whose retry calls discover
            // again.
            location = globals.getLocation();

            if(location == null){
                loader.stopLoader();
                showWarningMessage(2);
            } else {
                // The session task must succeed first, because its SessionResult supplies the
                // session passed to the availability service.
                getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
                    @Override
                    public void onTaskSuccess(Result result) {
                        // An error result only stops the loader; no dialog is shown.
                        if (result.getError() != null) {
                            loader.stopLoader();
                        } else {
                            // The request is built when the session returns, so it reflects the
                            // controls at that moment, not when the button was pressed.
                            request = new AvailabilityCriteriaRequest();
                            if (scCategories.isActive()) {
                                List<Integer> lCategories = categoriesControl.getButtonsSelected();
                                if(!lCategories.isEmpty()){
                                    request.getCategoryIds().addAll(lCategories);
                                }
                            }
                            if (scHours.isActive()) {
                                // Stay type 2 means all night and sends no hours; type 1 sends the
                                // hours slider's range. enableStay makes an active section default
                                // to per hours, so one of the two always applies.
                                if (allNight) {
                                    request.setStayType(2);
                                } else {
                                    request.setStayType(1);
                                    request.setInitHours(sliderHours.getMinValue());
                                    request.setEndHours(sliderHours.getMaxValue());
                                }
                            }
                            if (scPrice.isActive()) {
                                request.setInitPrice(sliderPrice.getMinValue());
                                request.setEndPrice(sliderPrice.getMaxValue());
                            }
                            if (!globals.getAttractionsSelected().isEmpty()) {
                                // Only the amenity ids are sent, not the Amenity objects.
                                List<Integer> lAmenities = new ArrayList<Integer>();
                                for(Amenity amenity: globals.getAttractionsSelected()){
                                    lAmenities.add(amenity.getId());
                                }
                                request.getAmenityIds().addAll(lAmenities);
                            }

                            SessionResult sessionResult = (SessionResult) result;

                            // Its result arrives in this activity's onTaskSuccess, onTaskException
                            // or onCommunicationFailureException.
                            getServiceTaskController().execute(new PropertiesByCriteriaService(context, sessionResult.getSession(), userSession, location, request), asyncTaskCallback);
                        }
                    }

                    @Override
                    public void onTaskException(Exception exception) {
                        loader.stopLoader();
                        showWarningMessage(1);
                    }

                    @Override
                    public void onCommunicationFailureException() {
                        loader.stopLoader();
                        showWarningMessage(1);
                    }
                });
            }

        }

    }

    @Override
    public void onTaskSuccess(Result result) {
        // Only the availability task uses this activity as its callback, so the cast matches; the
        // session task has its own anonymous callback.
        AvailabilityResult availabilityResult = (AvailabilityResult) result;
        loader.stopLoader();
        if(availabilityResult.getError() != null){
            dialog = new DialogError(this);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(availabilityResult.getError().getMessage());
            dialog.show();
        }else if(availabilityResult.getProperties().isEmpty()){
            dialog = new DialogError(this);
            dialog.setTitle(getResources().getString(R.string.dialog_info_avail));
            dialog.setDescription(getResources().getString(R.string.dialog_not_availability_criteria));
            dialog.show();
        }else{
            // Copies the properties into the map-package AvailabilityResult, a different class
            // from the service result of the same name. DiscoverResultActivity reads it from
            // globals in its onCreate.
            mx.prinotor.sixtynite.map.AvailabilityResult map = new mx.prinotor.sixtynite.map.AvailabilityResult();
            map.getProperties().addAll(availabilityResult.getProperties());

            globals.setResultAvailabilityDiscover(map);

            startActivity(new Intent(this, DiscoverResultActivity.class));
        }

    }

    /**
     * Both failure paths show warning 1, whose retry button repeats discover.
     */
    @Override
    public void onTaskException(Exception exception) {
        this.loader.stopLoader();
        showWarningMessage(1);
    }

    @Override
    public void onCommunicationFailureException() {
        this.loader.stopLoader();

        showWarningMessage(1);
    }

    /**
     * Layout click entry point; the private overload asks for confirmation first.
     */
    public void clearData(View view){
        clearData();
    }

    private void clearData(){
        this.dialog = new DialogInfo(this, new DialogCallback() {
            @Override
            public void onSuccess() {
                // On confirm, all three sections are switched off and the attractions cleared,
                // then the discover button visibility is recomputed.
                scCategories.toogle(false);
                scHours.toogle(false);
                scPrice.toogle(false);
                tvAttractions.setText(getResources().getString(R.string.attractions_select_empty));
                globals.getAttractionsSelected().clear();
                checkDataDiscover();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(getResources().getString(R.string.dialog_confirm_action));
        dialog.setDescription(getResources().getString(R.string.clean_filters_ask));
        dialog.show();
    }

    /**
     * Returns true when any section is active or any attraction is selected, and shows or hides
     * the discover button to match. discover() uses the return value as its guard.
     */
    private boolean checkDataDiscover(){
        if(scCategories.isActive() || scHours.isActive() || scPrice.isActive() || !globals.getAttractionsSelected().isEmpty()){
            rlBtnDiscover.setVisibility(View.VISIBLE);
            return true;
        }else{
            rlBtnDiscover.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so RESULT_OK from amenities, favorites or the account
        // screens all refresh the label.
        if(resultCode == RESULT_OK){
            if(!globals.getAttractionsSelected().isEmpty()){
                // Lists at most five selected attraction names
                int i = 0;
                String names = "";
                for(Amenity item: globals.getAttractionsSelected()){
                    names += item.getName() + ", ";
                    // The pre-increment stops after the fifth name: on the fifth item i becomes 5
                    // and 5 > 4 breaks. With seven attractions the label is "a, b, c, d, e...".
                    if((++i) > 4)
                        break;
                }

                // Every appended name adds ", ", so a non-empty list always passes. The last ", "
                // is dropped and "..." is added even for fewer than five names, e.g. "a, b...".
                if(names.length() > 0){
                    names = names.substring(0, names.length()-2) + "...";
                    this.tvAttractions.setText(names);
                }

            }else{
                this.tvAttractions.setText(getResources().getString(R.string.attractions_select_empty));
            }

            checkDataDiscover();
        }
    }

    @Override
    public void clickOnSpace(View view) {

    }

    /**
     * Type 1 (network) and type 2 (location) both offer a cancel button and a retry that calls
     * discover(null); type 3 shows an availability notice with no callback.
     */
    public void showWarningMessage(int typeMessage){
        switch (typeMessage){
            case 1:
                this.dialog = new DialogError(this, new DialogCallback() {
                    @Override
                    public void onSuccess() {
                        discover(null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                this.dialog.setTitle(getResources().getString(R.string.dialog_error));
                this.dialog.setDescription(getResources().getString(R.string.dialog_not_network));
                this.dialog.setLabelButtonOk(getResources().getString(R.string.dialog_network_try));
                this.dialog.enableCancelButton();
                this.dialog.show();

                break;
            case 2:
                this.dialog = new DialogError(this, new DialogCallback() {
                    @Override
                    public void onSuccess() {
                        discover(null);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                this.dialog.setTitle(getResources().getString(R.string.dialog_error));
                this.dialog.setDescription(getResources().getString(R.string.dialog_not_location));
                this.dialog.setLabelButtonOk(getResources().getString(R.string.dialog_network_try));
                this.dialog.enableCancelButton();
                this.dialog.show();

                break;
            case 3:
                this.dialog = new DialogError(this, null);
                this.dialog.setTitle(getResources().getString(R.string.dialog_info_avail));
                this.dialog.setDescription(getResources().getString(R.string.dialog_not_availability));
                this.dialog.show();

                break;
        }
    }
}
