/*
 * Shows one room of a property, taken from an availability option the application keeps in memory,
 * and lets the user reserve a reservation period, get directions to the property, or open
 * membership information. onCreate reads the room and option ids from the launching intent, shows
 * the loader and runs a session service through loadRoom. On success the inner FillRoom builds the
 * gallery, price blocks, amenities, attractions and analytics events; on failure showError offers
 * a retry that runs loadRoom again. FillRoom sets property, roomSel, reservationPeriodId and
 * available, and the click handlers read them later, so those handlers assume the room has been
 * built. A reservation passes through the TimeToGo dialog to openPayment, which sends users with
 * no stored account to registration first and resumes in onActivityResult.
 */
package mx.prinotor.sixtynite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mx.prinotor.sixtynite.adapter.GalleryFragmentAdapter;
import mx.prinotor.sixtynite.adapter.IntentAdapter;
import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.TimeToGoDialogCmp;
import mx.prinotor.sixtynite.controller.response.Amenity;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.controller.response.WeekStay;
import mx.prinotor.sixtynite.fragment.GalleryElementFragment;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.GetMembershipService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.MembershipsResult;
import mx.prinotor.sixtynite.toolbar.Toolbar;
import mx.prinotor.sixtynite.util.ImageLoader;
import mx.prinotor.sixtynite.util.IntentMapsService;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;

public class RoomActivity extends AbstractActivity
        implements ViewPager.OnPageChangeListener, DialogInterface.OnClickListener {

    /**
     * Holds the activity itself so the anonymous callbacks and FillRoom can pass it wherever a
     * Context is needed.
     */
    private Context context = this;

    /**
     * Filled by FillRoom with one inflated block per reservation period, each followed by a
     * divider, so it holds two children per period; onReservationBlockClic walks every child.
     */
    private ViewGroup listReservationPeriods;

    /**
     * Set to the attractions heading when the room has attractions, and to empty text otherwise.
     */
    private TextView tvAttractionTitle;

    /**
     * Filled in onCreate from the default display and passed to Utils.getDPI for the heights of
     * the period blocks, dividers and list footers.
     */
    private DisplayMetrics metrics;

    /**
     * First membership returned for the signed-in account; once it is set, the membership button
     * opens MembershipActivity without calling any service again.
     */
    private Membership membership;

    /**
     * Gallery pager created in FillRoom; its current page index is handed to Globals when a
     * gallery item is tapped.
     */
    private ViewPager pager = null;

    /**
     * Started in onCreate and again before leaving for payment or membership screens; stopped at
     * the end of FillRoom.load, in onRestart and in the membership callbacks.
     */
    private Loader loader;

    /**
     * Only used inside FillRoom to read the display size that sizes the gallery.
     */
    private WindowManager wm;

    private ImageLoader imgLoader;

    /**
     * Identificador seleccionado del Room.
     */
    private Integer roomId;

    /**
     * Nombre del Room.
     */
    private String roomName = "";

    /**
     * Identificador del periodo de reservacion seleccionado.
     */
    private Integer reservationPeriodId = null;

    /**
     * Identificador de la opcion de disponibilidad.
     */
    private Integer availabilityOptionId;

    /**
     * Propiedad de la opcion de disponibilidad.
     */
    private Property property;

    /**
     * Room of the property whose id equals roomId; it stays null when no room matches.
     */
    private Room roomSel;

    /**
     * Null until FillRoom.load runs, then true only when every bookability check passes; it
     * decides between the reserve and ride buttons and whether period blocks can be opened.
     */
    private Boolean available;

    /**
     * Map apps found by openMaps; onClick indexes into it with the chooser position, so it must be
     * the same list that was given to the chooser adapter.
     */
    private List<ResolveInfo> activities;

    /**
     * TimeToGo Dialog Component.
     */
    private TimeToGoDialogCmp timeToGoDialogCmp;

    /**
     * Layout con listado de amenidades del Room.
     */
    private ViewGroup vgListAmenities;

    /**
     * Layout con listado de atracciones del Room.
     */
    private ViewGroup vgListAttractions;

    private ListView listAmenities;

    /**
     * Shown only when the room is available; its click listener is attached in FillRoom.
     */
    private View rlReserveBtn;

    /**
     * Shown only for membership properties whose room is not available.
     */
    private View membershipInfoBtn;

    /**
     * Shown instead of the reserve button when the room is not available.
     */
    private View rlRideMeBtn;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Replaces the thread policy with one that permits everything, so StrictMode does not flag
        // disk or network work on the main thread of this activity.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_room, false, true);
        Intent i = getIntent();
        // A missing extra yields 0 for either id.
        this.roomId = i.getIntExtra("roomId", 0);
        this.availabilityOptionId = i.getIntExtra("availabilityOptionId", 0);
        this.membershipInfoBtn = findViewById(R.id.membershipInfo);
        this.rlReserveBtn = findViewById(R.id.rlReserveBtn);
        this.rlRideMeBtn = findViewById(R.id.rlRideMeBtn);
        this.tvAttractionTitle = findViewById(R.id.tvAttractionTitle);
        this.metrics = new DisplayMetrics();
        // Metrics must be filled before FillRoom runs, since the block heights depend on them.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Imagen por default
        this.imgLoader = new ImageLoader(this, 0, ((Globals) getApplication()).getMemoryCache());
        this.loader = new Loader(this);
        // The loader stays visible while the session service runs; FillRoom.load stops it when it
        // finishes.
        this.loader.startLoader();
        this.timeToGoDialogCmp = new TimeToGoDialogCmp(this);
        // Choosing an item in the TimeToGo dialog leads straight into the payment flow with the
        // current reservationPeriodId.
        this.timeToGoDialogCmp.setOnItemClickListener(new TimeToGoDialogCmp.OnItemClickListener() {
            @Override
            public void onItemClick() {
                openPayment();
            }
        });
        // The screen is built only after the session service succeeds inside loadRoom.
        loadRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Property Room");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user comes back from PaymentActivity or MembershipActivity, which were opened
        // with the loader showing, this hides it again.
        this.loader.stopLoader();
    }

    /**
     * Runs the session service and, on success, rebuilds the whole screen through FillRoom; the
     * result object itself is not read.
     */
    public void loadRoom() {
        this.getServiceTaskController().execute(new SessionService(this),
                new AsyncTaskCallback() {
                    @Override
                    public void onTaskSuccess(Result resultado) {
                        new FillRoom(context).load();
                    }

                    @Override
                    public void onTaskException(Exception error) {
                        // Both failure paths show the same retry dialog.
                        showError();
                    }

                    @Override
                    public void onCommunicationFailureException() {
                        showError();
                    }
                });
    }

    /**
     * Error dialog whose OK button calls loadRoom again, so retries can repeat until a load
     * succeeds; cancelling does nothing and leaves the screen as it is.
     */
    private void showError() {
        final Dialog d = new DialogError(this, new DialogCallback() {
            @Override
            public void onSuccess() {
                loadRoom();
            }

            @Override
            public void onCancel() {

            }
        });
        d.setTitle(getResources().getString(R.string.dialog_error));
        d.setDescription(getResources().getString(R.string.dialog_not_network));
        d.setLabelButtonOk(getResources().getString(R.string.dialog_network_try));
        d.show();
    }

    /**
     * Saves the current pager page in Globals before opening GalleryActivity; FillRoom put the
     * photo URLs into Globals in the same order as the pager pages, so the index points at the
     * same photo.
     */
    public void onGalleryItemClickView(View v) {
        Globals g = (Globals) getApplication();
        g.setGalleryPosition(pager.getCurrentItem());
        Intent i = new Intent(this, GalleryActivity.class);
        startActivity(i);
    }

    /**
     * Collapses every child of the period list, then opens the tapped block; nothing changes when
     * the room is not available.
     */
    public void onReservationBlockClic(View v) {
        if (this.available) {
            // Dividers are children too, but toogleReservationBlock skips them because they lack
            // the two sub-layouts.
            for (int x = 0; x < listReservationPeriods.getChildCount(); x++) {
                toogleReservationBlock(listReservationPeriods.getChildAt(x), false);
            }
            toogleReservationBlock(v, true);
        }
    }

    /**
     * Switches a period block between its selected and unselected sub-layouts. Opening a block
     * stores the block's tag, the period id set in FillRoom, as reservationPeriodId. When the room
     * has exactly one period, opening also sets the quantity and shows the TimeToGo dialog at
     * once.
     */
    private void toogleReservationBlock(View v, Boolean toOpen) {
        if (v != null) {
            View llRoomReservationSelected = v.findViewById(R.id.llRoomReservationSelected);
            View llRoomReservationUnselected = v.findViewById(R.id.llRoomReservationUnselected);
            // Views without both sub-layouts, such as dividers, are left untouched.
            if (llRoomReservationSelected != null && llRoomReservationUnselected != null) {
                if (toOpen) {
                    llRoomReservationSelected.setVisibility(View.VISIBLE);
                    // The tag is the Boolean set in FillRoom; true marks membership styling, which
                    // paints the selected layout in the membership color.
                    if ((Boolean) llRoomReservationSelected.getTag()) {
                        llRoomReservationSelected.setBackgroundColor(getResources().getColor(R.color.membership_color));
                    }
                    llRoomReservationUnselected.setVisibility(View.GONE);
                    reservationPeriodId = (Integer) v.getTag();
                    if (roomSel.getReservationPeriods().size() == 1) {
                        setQuantity();
                        this.timeToGoDialogCmp.showDialog();
                    }
                } else {
                    llRoomReservationSelected.setVisibility(View.GONE);
                    // Closing a membership-styled block tints its unselected icon with the
                    // membership color again.
                    if ((Boolean) llRoomReservationSelected.getTag()) {
                        ImageView icon = llRoomReservationUnselected.findViewById(R.id.llRoomReservationUnselectedIcon);
                        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(getResources().getColor(R.color.membership_color)));
                    }
                    llRoomReservationUnselected.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * View-argument form for layout click handlers; it does the same as the no-argument
     * openPayment.
     */
    public void openPayment(View v) {
        this.openPayment();
    }

    /**
     * Searches every room of the property for a reservation period whose id equals
     * reservationPeriodId and gives that room's occupancy to the TimeToGo dialog. For example, a
     * period with id 7 in a room of occupancy 2 sets the quantity to 2. The quantity stays null
     * when no period matches.
     */
    public void setQuantity() {
        Integer quant = null;
        for (Room room : this.property.getRooms()) {
            for (ReservationPeriod rp : room.getReservationPeriods()) {
                if (rp.getId() != null && rp.getId().equals(this.reservationPeriodId)) {
                    quant = room.getOccupancy();
                    break;
                }
            }
        }
        this.timeToGoDialogCmp.setQuantity(quant);
    }

    /**
     * With a stored account this opens PaymentActivity and shows the loader, which onRestart hides
     * on return. Without one it opens RegisterAccountActivity for a result with request code 1.
     * Both intents carry the same three extras, so payment can be resumed after registration.
     */
    public void openPayment() {
        Intent i;
        Boolean reg = false;
        if (SessionManager.getAccount(this) != null) {
            i = new Intent(this, PaymentActivity.class);
        } else {
            reg = true;
            i = new Intent(this, RegisterAccountActivity.class);
        }
        i.putExtra("reservationPeriodId", this.reservationPeriodId);
        i.putExtra("roomId", this.roomId);
        i.putExtra("availabilityOptionId", this.availabilityOptionId);
        System.out.println("intentPaymentActivity preLoad");
        if (reg) {
            // Request code 1 is what onActivityResult matches to resume the payment.
            startActivityForResult(i, 1);
        } else {
            this.loader.startLoader();
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (RESULT_OK == resultCode) {
                setQuantity();
                openPayment();
            }
        }
    }

    /**
     * Asks IntentMapsService for apps that can handle the property's coordinates. A single app is
     * started directly; otherwise a chooser dialog is built whose selection arrives in onClick.
     * Analytics errors are swallowed so they cannot stop navigation.
     */
    public void openMaps(View v) {
        this.activities = IntentMapsService.getResolveInfos(this, this.property.getLatitude(), this.property.getLongitude());
        try {
            EventManager.addGoRoom(this.getmFirebaseAnalytics(), this.getAppEventsLogger(), this.property, roomSel);
        } catch (Exception ignore) { }
        if (activities != null) {
            if (activities.size() == 1) {
                startIntentActivity(activities.get(0));
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));
                builder.setTitle("Selecciona...");
                builder.setAdapter(new IntentAdapter(getApplicationContext(), this.activities, getPackageManager()), this);
                builder.create();

                // The chooser is not shown once the activity is finishing, because a finishing
                // activity's window can no longer host a dialog.
                if ( !isFinishing() ) {
                    builder.show();
                }
            }
        }
    }

    /**
     * The clicked position indexes the same activities list that backs the IntentAdapter.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        startIntentActivity(this.activities.get(which));
    }

    /**
     * Builds the intent for the chosen app from the property name, room name, ids and coordinates;
     * when IntentMapsService returns null, nothing is started.
     */
    public void startIntentActivity(ResolveInfo resolve) {
        Intent i = IntentMapsService.getIntent(this, resolve, null, getPackageManager(),"propertyRoom", this.property.getName(), this.roomName, this.availabilityOptionId, this.roomId, this.property.getLatitude(), this.property.getLongitude());
        if (i != null) {
            startActivity(i);
        }
    }

    /**
     * On the action bar menu, calls the hidden setOptionalIconsVisible of MenuBuilder through
     * reflection so overflow items show their icons. The class is matched by simple name; a
     * missing method is only logged, and any other reflection failure is rethrown as a
     * RuntimeException.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e("", "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Builds the whole room screen from the availability option held in Globals and sets the
     * shared fields the click handlers read; it runs from the session success callback in
     * loadRoom.
     */
    private class FillRoom {
        private Context context;

        public FillRoom(Context context) {
            this.context = context;
        }

        protected void load() {
            Globals g = ((Globals) getApplication());
            // The option is looked up by the id from the intent; a null option shows the error
            // dialog instead of building anything.
            AvailabilityOption mAvailabilityOptionSel = g.getAvailabilityOption(availabilityOptionId);

            if (mAvailabilityOptionSel != null) {
                property = mAvailabilityOptionSel.getProperty();

                setTitle(property.getName());
                timeToGoDialogCmp.setHotelName(property.getName());

                // Picks the room whose id equals roomId.
                for (Room r : property.getRooms()) {
                    if (r.getId().equals(roomId)) {
                        roomSel = r;
                        break;
                    }
                }
                try {
                    // Analytics failures are ignored so they cannot stop the screen from being
                    // built.
                    EventManager.addViewRoom(RoomActivity.this.getmFirebaseAnalytics(), RoomActivity.this.getAppEventsLogger(), property, roomSel);
                } catch (Exception ignore) { }
                Point size = new Point();
                RoomActivity.this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getSize(size);
                // Display height in pixels; the gallery is sized to 28 percent of it, so a 2000 px
                // screen gives a 560 px gallery.
                final Integer screenHeight = size.y;
                //CALCULA GALLERY DE IMAGENES
                pager = findViewById(R.id.vpRoomGallery);
                // Clearing the pager first keeps pages from an earlier load out of a rebuilt
                // screen.
                pager.removeAllViews();
                pager.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.28)));

                GalleryFragmentAdapter galleryPagerAdapter =
                        new GalleryFragmentAdapter(getSupportFragmentManager());
                // The Globals image list is cleared and refilled in photo order, each entry being
                // prefix, a dot, then suffix ("abc" and "jpg" give "abc.jpg"), so its indexes
                // match the pager pages.
                g.getImagesUrl().clear();
                if (roomSel.getPhotos() != null) {
                    for (Photo p : roomSel.getPhotos()) {
                        String img = p.getPrefix() + "." + p.getSuffix();
                        g.getImagesUrl().add(img);
                        galleryPagerAdapter.addFragment(GalleryElementFragment.newInstance(img, false, imgLoader));
                    }
                }
                pager.setAdapter(galleryPagerAdapter);
                //NOMBRE ROOM
                TextView tvRoomRoomName = findViewById(R.id.tvRoomRoomName);
                tvRoomRoomName.setText(roomSel.getName());
                roomName = roomSel.getName();
                //if propiedad aplica membresia

                View ivMembership = findViewById(R.id.ivMembership);
                // The badge starts hidden and is shown only when the property uses memberships and
                // the option carries one.
                ivMembership.setVisibility(View.GONE);
                if (property.isMembership() && mAvailabilityOptionSel.getMembership() != null) {
                    ivMembership.setVisibility(View.VISIBLE);

                    Membership membership = mAvailabilityOptionSel.getMembership();

                    TextView tvMembershipText = ivMembership.findViewById(R.id.tvMembershipText);

                    // Discount type 1 is shown as a fixed amount ("-$" plus the formatted amount);
                    // any other type is shown as a percentage truncated to a whole number, so 15.7
                    // becomes "15% OFF".
                    if(membership.getMembershipType().getDiscountType() == 1){
                        tvMembershipText.setText("-$" + Utils.amountToString(new BigDecimal(membership.getMembershipType().getDiscount())));
                    } else {
                        tvMembershipText.setText(Float.valueOf(membership.getMembershipType().getDiscount()).intValue() + "% OFF");
                    }
                }
                // Available only when the property has an availability detail and is bookable, the
                // room is bookable with a quantity above 0, and there is at least one reservation
                // period and one payment type.
                available = false;
                if (property.getAvailabilityDetail() != null &&
                        property.getAvailabilityDetail().getBookable() &&
                        roomSel.getAvailabilityDetail().getBookable() &&
                        roomSel.getAvailabilityDetail().getQuantity() > 0 &&
                        roomSel.getReservationPeriods().size() > 0 &&
                        property.getPaymentTypes().size() > 0) {
                    available = true;
                }
                if (available) {
                    rlReserveBtn.setVisibility(View.VISIBLE);
                    rlRideMeBtn.setVisibility(View.GONE);
                    // The reserve button relies on reservationPeriodId, which the loop below sets
                    // to the first period by default.
                    rlReserveBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            setQuantity();
                            timeToGoDialogCmp.showDialog();
                        }
                    });
                } else {
                    rlReserveBtn.setVisibility(View.GONE);
                    rlRideMeBtn.setVisibility(View.VISIBLE);
                }

                LayoutInflater inflater = getLayoutInflater();
                listReservationPeriods = findViewById(R.id.listReservationPeriods);
                listReservationPeriods.removeAllViews();
                // Price reported in the analytics product; it stays 0 when no block is
                // preselected, which happens when the room is neither available nor part of a
                // membership property.
                double specialAmount = 0;
                // Counts period blocks from 1 so that only the first block starts open.
                int x = 1;
                for (ReservationPeriod period : roomSel.getReservationPeriods()) {
                    ViewGroup reservationPeriodBlock = (ViewGroup) inflater.inflate(R.layout.reservation_period, null);
                    TextView roomPrice = reservationPeriodBlock.findViewById(R.id.tvRoomRoomPrice);
                    roomPrice.setText("$" + Utils.amountToString(period.getAmount()));
                    TextView specialPrice = reservationPeriodBlock.findViewById(R.id.tvRoomSpecialPrice);

                    if (period.getSpecialAmount() != null) {
                        // With a special price, the regular price is shrunk to 12 sp and struck
                        // through, and the special price is shown beside it, in the membership
                        // color for membership properties.
                        roomPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        roomPrice.setPaintFlags(roomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        specialPrice.setText("$" + Utils.amountToString(period.getSpecialAmount()));
                        specialPrice.setVisibility(View.VISIBLE);
                        if (property.isMembership()) {
                            specialPrice.setTextColor(context.getResources().getColor(R.color.membership_color));
                        }
                    } else {
                        specialPrice.setText("");
                        specialPrice.setVisibility(View.GONE);
                    }

                    TextView roomInfoStay = reservationPeriodBlock.findViewById(R.id.roomInfoStay);
                    roomInfoStay.setText(period.getStay());

                    TextView roomInfoStayAddInfo = reservationPeriodBlock.findViewById(R.id.roomInfoStayAddInfo);
                    // Solo si es un tipo Stay se muestra el tiempo exacto.
                    if (period.getType() > 1 && period.getStayDescription() != null) {
                        roomInfoStayAddInfo.setText(period.getStayDescription());
                        roomInfoStayAddInfo.setVisibility(View.VISIBLE);
                    } else {
                        roomInfoStayAddInfo.setVisibility(View.GONE);
                    }

                    View llRoomReservationUnselected = reservationPeriodBlock.findViewById(R.id.llRoomReservationUnselected);
                    View llRoomReservationSelected = reservationPeriodBlock.findViewById(R.id.llRoomReservationSelected);

                    // Every block gets a Boolean tag on both sub-layouts, because
                    // toogleReservationBlock casts the tag and would fail on a missing one. True
                    // marks membership styling when the room is not available.
                    if (property.isMembership() && !available) {
                        llRoomReservationUnselected.setTag(true);
                        llRoomReservationSelected.setTag(true);
                        llRoomReservationSelected.setBackgroundColor(getResources().getColor(R.color.membership_color));
                        ImageView icon = llRoomReservationUnselected.findViewById(R.id.llRoomReservationUnselectedIcon);
                        ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(getResources().getColor(R.color.membership_color)));
                    } else {
                        llRoomReservationUnselected.setTag(false);
                        llRoomReservationSelected.setTag(false);
                    }

                    // Blocks can be opened only when the room is available or the property uses
                    // memberships; otherwise both sub-layouts are hidden.
                    if (available || property.isMembership()) {
                        if (x == 1) {
                            llRoomReservationSelected.setVisibility(View.VISIBLE);
                            llRoomReservationUnselected.setVisibility(View.GONE);
                            // The first period's id becomes the default reservationPeriodId, so
                            // reserving works without tapping a block.
                            reservationPeriodId = period.getId();
                            // Rounded half up to a whole amount: 350.00 gives 350.0 and 350.50
                            // gives 351.0. The value is the first period's regular amount, not
                            // its special amount.
                            specialAmount = period.getAmount().setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                        } else {
                            llRoomReservationSelected.setVisibility(View.GONE);
                            llRoomReservationUnselected.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llRoomReservationSelected.setVisibility(View.GONE);
                        llRoomReservationUnselected.setVisibility(View.GONE);
                    }
                    // The period id is stored on the block so toogleReservationBlock can read it
                    // back when the block is tapped.
                    reservationPeriodBlock.setTag(period.getId());
                    reservationPeriodBlock.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.getDPI(50, metrics)));
                    listReservationPeriods.addView(reservationPeriodBlock);

                    // A divider follows every block, including the last one.
                    ViewGroup divider = (ViewGroup) inflater.inflate(R.layout.room_divider, null);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Utils.getDPI(10, metrics)));
                    listReservationPeriods.addView(divider);
                    x++;
                }

                // Amenidades
                vgListAmenities = findViewById(R.id.listAmenities);
                vgListAmenities.removeAllViews();
                vgListAttractions = findViewById(R.id.listAttractions);
                vgListAttractions.removeAllViews();
                // The counter is reused to give amenity rows consecutive view ids starting at 1.
                x = 1;
                for (Amenity a : RoomActivity.this.roomSel.getAmenities()) {
                    ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.amenity, null);
                    TextView tv = vg.findViewById(R.id.tvAmenityName);
                    ImageView iv = vg.findViewById(R.id.ivAmenityIcon);
                    tv.setText(a.getName());
                    // The icon is found by its lowercased name among drawable resources;
                    // getIdentifier returns 0 when no such resource exists, so the layout's own
                    // image stays.
                    Integer icon = getResources().getIdentifier(a.getIcon().toLowerCase(), "drawable", getPackageName());
                    if (icon != null && icon > 0) {
                        iv.setImageDrawable(getResources().getDrawable(icon));
                    }
                    vg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    vg.setId(x++);
                    vg.setBackgroundColor(getResources().getColor(R.color.background_front));

                    vgListAmenities.addView(vg);
                }
                // Attractions
                if (!roomSel.getAttractions().isEmpty()) {
                    tvAttractionTitle.setText(getResources().getString(R.string.text_attractions));
                    for (Amenity a : roomSel.getAttractions()) {
                        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.amenity, null);
                        TextView tv = vg.findViewById(R.id.tvAmenityName);
                        ImageView iv = vg.findViewById(R.id.ivAmenityIcon);
                        tv.setText(a.getName());
                        Integer icon = getResources().getIdentifier(a.getIcon().toLowerCase(), "drawable", getPackageName());
                        if (icon != null && icon > 0) {
                            iv.setImageDrawable(getResources().getDrawable(icon));
                        }
                        vgListAttractions.addView(vg);
                    }
                } else {
                    tvAttractionTitle.setText("");
                }

                // Pie de lista
                ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.list_amenity_footer, null);
                vg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(30, metrics)));

                vgListAmenities.addView(vg);
                vg = (ViewGroup) inflater.inflate(R.layout.list_amenity_footer, null);
                vg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(30, metrics)));
                vgListAttractions.addView(vg);
                TextView msgOccupancy = (TextView) findViewById(R.id.roomInfoOccupancy);
                msgOccupancy.setText(roomSel.getOccupancy() + " " + getResources().getString(R.string.room_capacity));

                // Atributo de toolbar
                if (roomSel.getDeeplink() != null) {
                    Toolbar toolbar = RoomActivity.this.getToolbar();
                    toolbar.setMessageShare(roomSel.getDeeplink().getUrl());
                }

                TextView stayWeek;
                // Calendar numbers weekdays from Sunday as 1 to Saturday as 7; the first day entry
                // with today's number decides stay, which is taken only when that day is limited.
                Integer actualDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                Integer stay = 0;
                if (roomSel.getWeekStay() != null) {
                    if (roomSel.getWeekStay().getDays() != null) {
                        for (WeekStay.DayStay d : roomSel.getWeekStay().getDays()) {
                            if (d.getDay().equals(actualDay)) {
                                if (d.isLimitStay()) {
                                    stay = d.getStay();
                                }
                                break;
                            }
                        }
                    }
                }
                stayWeek = (TextView) findViewById(R.id.tvDate);
                // Today's date is formatted with a Mexican Spanish locale: two-digit day, full
                // month name and four-digit year.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy", new Locale("es", "MX"));
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                stayWeek.setText(currentDateandTime);

                // The category color is looked up by name, "cat" plus the category id, so category
                // 3 uses the color "cat3". It tints both the category bar and the room name.
                Integer color = getResources().getIdentifier("cat" + property.getCategory().getId(), "color", getPackageName());
                LinearLayout colorCategory = (LinearLayout) findViewById(R.id.llCategoryColor);
                colorCategory.setBackgroundColor(getResources().getColor(color));
                tvRoomRoomName.setTextColor(getResources().getColor(color));

                TextView msgOccupancyMax = (TextView) findViewById(R.id.roomInfoMaxOccupancy);
                msgOccupancyMax.setText(roomSel.getMaxOccupancy() + " " + getResources().getString(R.string.room_max_capacity));
                // Product impression for Google Analytics: room id, property and room name,
                // category, the first period's rounded amount as price and a quantity of 1.
                Product producto = new Product();
                producto.setId(roomSel.getId().toString());
                producto.setName(property.getName() + " - " + roomSel.getName());
                producto.setCategory(property.getCategory().getName());
                producto.setPrice(specialAmount);
                producto.setQuantity(1);
                producto.setVariant(property.getName());
                HitBuilders.ScreenViewBuilder productoAImpr = new HitBuilders.ScreenViewBuilder()
                        .addImpression(producto, "PropertyRoomViews");

                // Facebook viewed-content event carrying the room id, the content type
                // "propertyRoom" and the property and room names.
                Bundle params = new Bundle();
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, roomSel.getId().toString());
                params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "propertyRoom");
                params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, property.getName() + " - " + roomSel.getName());
                AppEventsLogger.newLogger(context).logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);

                // The membership button appears only for membership properties whose room cannot
                // be booked directly.
                if (property.isMembership() && !available) {
                    membershipInfoBtn.setVisibility(View.VISIBLE);
                    membershipInfoBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The loader stays visible until a path either stops it or opens
                            // MembershipActivity, whose return onRestart handles.
                            loader.startLoader();

                            final Account a = SessionManager.getAccount(context);

                            // Without a stored account the click only hides the loader again.
                            if(a!=null) {
                                if (membership == null) {
                                    getServiceTaskController().execute(new SessionService(context),
                                            new AsyncTaskCallback() {
                                                @Override
                                                public void onTaskSuccess(Result resultado) {
                                                    // A session result carrying an error ends the flow;
                                                    // otherwise memberships are fetched with the stored
                                                    // account's token.
                                                    if (resultado.getError() != null) {
                                                        loader.stopLoader();
                                                    } else {
                                                        Session session = new Session();
                                                        session.setConnectionToken(a.getToken());
                                                        getServiceTaskController().execute(new GetMembershipService(context,session),
                                                                new AsyncTaskCallback() {
                                                                    @Override
                                                                    public void onTaskSuccess(Result resultado) {
                                                                        MembershipsResult mr = (MembershipsResult) resultado;

                                                                        if (mr != null && !mr.getMemberships().isEmpty()) {
                                                                            // Only the first returned membership is kept; it is
                                                                            // cached in the field, so later clicks skip both
                                                                            // services.
                                                                            membership = mr.getMemberships().get(0);
                                                                            Intent i = new Intent(RoomActivity.this, MembershipActivity.class);
                                                                            i.putExtra("reservationPeriodId", reservationPeriodId);
                                                                            i.putExtra("roomId", roomId);
                                                                            i.putExtra("availabilityOptionId", availabilityOptionId);
                                                                            startActivity(i);
                                                                        } else {
                                                                            loader.stopLoader();
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onTaskException(Exception error) {
                                                                        loader.stopLoader();
                                                                    }

                                                                    @Override
                                                                    public void onCommunicationFailureException() {
                                                                        loader.stopLoader();
                                                                    }
                                                                });
                                                    }
                                                }

                                                @Override
                                                public void onTaskException(Exception error) {
                                                    loader.stopLoader();
                                                }

                                                @Override
                                                public void onCommunicationFailureException() {
                                                    loader.stopLoader();
                                                }
                                            });
                                } else {
                                    // A cached membership opens MembershipActivity directly with
                                    // the same three extras.
                                    Intent i = new Intent(RoomActivity.this, MembershipActivity.class);
                                    i.putExtra("reservationPeriodId", reservationPeriodId);
                                    i.putExtra("roomId", roomId);
                                    i.putExtra("availabilityOptionId", availabilityOptionId);
                                    startActivity(i);
                                }
                            } else {
                                loader.stopLoader();
                            }
                        }
                    });
                } else {
                    membershipInfoBtn.setVisibility(View.GONE);
                }
            } else {
                showError();
            }
            // Runs after a full build and also after the error dialog, so the loader started in
            // onCreate is hidden either way.
            loader.stopLoader();
        }
    }
}
