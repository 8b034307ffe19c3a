/*
 * Shows the price of one room's reservation period and the membership discount for a property,
 * with contact details and a small map. onCreate reads the room, availability option and
 * reservation period ids from the intent, starts the loader and runs the Membership task, which
 * asks the price service for current amounts using the session token. Its onPostExecute merges the
 * reply into the availability option cached in Globals, binds every view from that cached object,
 * sets the location and stops the loader. drawMapMaker draws only when both the map from
 * onMapReady and that location are present. Tapping the map opens MapActivity, and openMaps lets
 * the user pick an app to navigate to the property.
 */
package mx.prinotor.sixtynite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;

import mx.prinotor.sixtynite.adapter.IntentAdapter;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.PriceAvailabilityOptionController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.PriceAvailabilityOptionRequest;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.Phone;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.controller.response.PriceAvailabilityOptionResponse;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.util.IntentMapsService;
import mx.prinotor.sixtynite.util.Point;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.DialogError;

public class MembershipActivity extends AbstractActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, DialogInterface.OnClickListener {

    private TextView tvRoomPrice;
    private TextView tvRoomSpecialPrice;
    /**
     * Set from Globals at the end of onPostExecute; onMapReady treats a non-null value as the sign
     * that the page data is bound.
     */
    private Location location;
    private Property property;
    /**
     * Filled in onPostExecute and passed on by startIntentActivity; it stays empty until then.
     */
    private String roomName = "";
    /**
     * Formats the membership expiration as a two-digit month, a slash and a four-digit year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
    //MAPS
    private List<ResolveInfo> activities;
    /**
     * Null until onMapReady; drawMapMaker does nothing while it is null.
     */
    private GoogleMap map;
    private SupportMapFragment mapFragment;
    private Integer availabilityOptionId;
    private TextView tvMembershipDescription;
    private TextView tvMembershipValidity;
    private TextView tvMembershipCode;
    private Integer roomId;
    private Integer reservationPeriodId;
    /**
     * Set in onPostExecute to the cached option after the merge.
     */
    private AvailabilityOption objAvailabilityOption;
    /**
     * The period of the selected room whose id equals reservationPeriodId, found in onPostExecute.
     */
    private ReservationPeriod selReservationPeriod;
    private TextView tvContactEmail;
    private TextView tvContactPhone;
    private Loader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The thread policy is relaxed before super.onCreate, so StrictMode raises no disk or
        // network violations on the main thread. The policy stays set on the thread after this
        // activity closes.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_membership, false, true);
        setTrackerInfo("Membership Request Discount");

        loader = new Loader(this);
        tvRoomPrice = (TextView) findViewById(R.id.tvRoomPrice);
        tvRoomSpecialPrice = (TextView) findViewById(R.id.tvRoomSpecialPrice);
        tvMembershipDescription = (TextView) findViewById(R.id.memebership_description);
        tvMembershipValidity = (TextView) findViewById(R.id.membership_validity);
        tvMembershipCode = (TextView) findViewById(R.id.membership_code);

        this.tvContactEmail = (TextView) findViewById(R.id.tvContactEmail);
        this.tvContactPhone = (TextView) findViewById(R.id.tvContactPhone);

        Intent intent = getIntent();
        // Each id extra falls back to 0 when it is absent, and the int is boxed into the Integer
        // field used for the request and lookups.
        this.roomId = intent.getIntExtra("roomId", 0);
        this.availabilityOptionId = intent.getIntExtra("availabilityOptionId", 0);
        this.reservationPeriodId = intent.getIntExtra("reservationPeriodId", 0);

        this.mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.propertyMap));
        // The map is delivered asynchronously to onMapReady. The camera and marker are drawn by
        // whichever of onMapReady and onPostExecute comes last.
        this.mapFragment.getMapAsync(this);

        loader.startLoader();
        // doInBackground does not read this argument; the request is built from the ids read
        // above.
        new Membership(this).execute("");
    }

    /**
     * doInBackground makes the price request. Merging its reply and view binding happen in
     * onPostExecute on the UI thread.
     */
    private class Membership extends AsyncTask<String, Void, Boolean> {

        /**
         * The activity itself, used for the session account, resources and the error dialog.
         */
        private Context mContext;
        /**
         * Stays null unless the controller returns a reply; onPostExecute checks it to choose
         * between merging and the error dialog.
         */
        private PriceAvailabilityOptionResponse priceAvailabilityOptionResponse;

        public Membership(Context mContext){
            this.mContext = mContext;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The account's token is carried in the request's Connection.
            Account account = SessionManager.getAccount(this.mContext);

            // The wsdl_location config parameter gives the service location handed to the
            // controller.
            String wsdlPath = ConfigParameter.getParameterValue(this.mContext.getResources(), "wsdl_location");
            PriceAvailabilityOptionController priceAvailabilityOptionController = new PriceAvailabilityOptionController(wsdlPath);
            PriceAvailabilityOptionRequest priceAvailabilityOptionRequest = new PriceAvailabilityOptionRequest();

            Connection connection = new Connection();
            connection.setToken(account.getToken());
            priceAvailabilityOptionRequest.setConnection(connection);
            priceAvailabilityOptionRequest.setAvailabilityOptionId(availabilityOptionId);
            priceAvailabilityOptionRequest.setReservationPeriodId(reservationPeriodId);
            priceAvailabilityOptionRequest.setRoomId(roomId);

            // If the server call fails, the response stays null and onPostExecute shows the
            // message.
            try {
                priceAvailabilityOptionResponse = priceAvailabilityOptionController.execute(priceAvailabilityOptionRequest);
            } catch (ServerCommunicationFailureException sCFE) {
            }
            // The result is always true, so onPostExecute judges success only by the response
            // field.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {

            Globals _globals = (Globals) getApplication();
            // The option is looked up in Globals by id, so it must already be cached there by
            // earlier screens.
            AvailabilityOption availabilityOption = _globals.getAvailabilityOption(availabilityOptionId);

            // Coupons and payment types are replaced only by a reply. A failed call keeps the
            // cached lists and amounts and shows the connection error.
            if(priceAvailabilityOptionResponse != null) {
                // Clearing before addAll makes the cached lists hold exactly the reply's entries
                // rather than a union with the old ones.
                availabilityOption.getCoupons().clear();
                availabilityOption.getProperty().getPaymentTypes().clear();
                availabilityOption.getProperty().getPaymentTypes().addAll(
                        priceAvailabilityOptionResponse.getAvailabilityOption().getProperty().getPaymentTypes());
                availabilityOption.getCoupons().addAll(priceAvailabilityOptionResponse.getAvailabilityOption().getCoupons());

                // Rooms are matched by id and then periods by id, and only the amount and special
                // amount are copied. Rooms or periods missing from the cache are not added. For
                // example, a reply period 3 of room 7 with amount 900 overwrites the amount of
                // cached room 7, period 3.
                for(Room roomResponse :  priceAvailabilityOptionResponse.getAvailabilityOption().getProperty().getRooms()) {
                    for(Room room : availabilityOption.getProperty().getRooms()) {
                        if(room.getId().equals(roomResponse.getId())) {
                            for(ReservationPeriod reservationPeriodResponse : roomResponse.getReservationPeriods()) {
                                for(ReservationPeriod reservationPeriod : room.getReservationPeriods()) {
                                    if(reservationPeriod.getId().equals(reservationPeriodResponse.getId())) {
                                        reservationPeriod.setAmount(reservationPeriodResponse.getAmount());
                                        reservationPeriod.setSpecialAmount(reservationPeriodResponse.getSpecialAmount());
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // dialog is not declared in this class, so it is a field inherited from
                // AbstractActivity.
                dialog = new DialogError(mContext, null);
                dialog.setTitle(getResources().getString(R.string.dialog_error));
                dialog.setDescription(getResources().getString(R.string.connection_error));
                dialog.show();
            }


            // This runs on both branches, so a failed call still shows the cached prices behind
            // the error dialog.
            objAvailabilityOption = availabilityOption;
            property = availabilityOption.getProperty();
            setTitle(property.getName());

            Room availRoom = null;
            //Recuperar habitación seleccionada
            for (Room room : property.getRooms()) {
                if(room.getId().equals(roomId)) {
                    availRoom = room;
                    break;
                }
            }

            //Nombre de la habitación en availability
            TextView tvRoomName = (TextView) findViewById(R.id.tvRoomName);
            tvRoomName.setText(availRoom.getName());
            roomName = availRoom.getName();

            for (ReservationPeriod reservationPeriod : availRoom.getReservationPeriods()) {
                if(reservationPeriod.getId().equals(reservationPeriodId)) {
                    selReservationPeriod = reservationPeriod;
                    break;
                }
            }

            //Text Stay
            TextView tvRoomStay = (TextView) findViewById(R.id.tvRoomStay);
            tvRoomStay.setText(selReservationPeriod.getStay());

            // The base amount is always shown, formatted by Utils.amountToString after a dollar
            // sign.
            tvRoomPrice.setText("$"+Utils.amountToString(selReservationPeriod.getAmount()));

            //Calcular el descuento OFF
            if(selReservationPeriod.getSpecialAmount() != null) {
                tvRoomPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvRoomSpecialPrice.setText("$" + Utils.amountToString(selReservationPeriod.getSpecialAmount()));

                if(property.isMembership()) {
                    tvRoomSpecialPrice.setTextColor(getResources().getColor(R.color.membership_color));
                }

            } else {
                tvRoomSpecialPrice.setText("");
            }

            String ImageUrl = null;
            // Load room image
            ImageView ivRoom = (ImageView) findViewById(R.id.ivRoom);
            // The loop ends in break, so only the first photo is used. Its URL is prefix, a dot,
            // then suffix: prefix "a/b" and suffix "jpg" give "a/b.jpg". The URL is also recorded
            // in the Globals image list.
            for (Photo photo : availRoom.getPhotos()) {
                ImageUrl = photo.getPrefix()+"."+photo.getSuffix();
                _globals.getImagesUrl().add(ImageUrl);
                getImgLoader().displayImage(ImageUrl, "", ivRoom);
                break;
            }

            // The display metrics turn dp values into pixels for the room header height and
            // margins below.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            //ROOM INFO ADICIONALES
            View roomHeader = findViewById(R.id.roomHeader);

            //Load Property Address
            TextView txtAddress = (TextView) findViewById(R.id.tvAddress);
            // The two address lines are joined with one space.
            txtAddress.setText(property.getAddress().getAddress1() + " " + property.getAddress().getAddress2());


            String phoneNumber = "";

            // Each primary phone overwrites phoneNumber, so the last primary one wins. Non-primary
            // phones are skipped, and with no primary phone the text stays empty.
            if (availabilityOption.getProperty().getPhones() != null)
                for (Phone phone : availabilityOption.getProperty().getPhones()) {
                    if (phone.isPrimary()) {
                        String areaCode = "";

                        if (phone.getCityCode() != null) {
                            areaCode = phone.getCityCode();
                        }

                        // A four-digit city code keeps only its last two digits, so "0155" becomes
                        // "55" and shows as "(55) " plus the number. Other lengths are kept whole,
                        // and a missing code gives "() ".
                        if (areaCode.length() == 4) {
                           areaCode = areaCode.substring(2);
                        }

                        areaCode = "("+areaCode+") ";

                        String number = "";
                        if(phone.getNumber() != null) {
                            number = phone.getNumber();
                        }
                        phoneNumber = areaCode + number;
                    }
                }

            //Phone Number
            TextView txtPhone = (TextView) findViewById(R.id.tvMovil);
            txtPhone.setText(phoneNumber);
            // Linkify turns the formatted number into a tappable phone link.
            Linkify.addLinks(txtPhone, Linkify.PHONE_NUMBERS);

            // The contact email and phone come from string resources and are linkified by type.
            MembershipActivity.this.tvContactEmail.setText(getResources().getString(R.string.contact_email));
            Linkify.addLinks(MembershipActivity.this.tvContactEmail, Linkify.EMAIL_ADDRESSES);
            MembershipActivity.this.tvContactPhone.setText(getResources().getString(R.string.contact_phone));
            Linkify.addLinks(MembershipActivity.this.tvContactPhone, Linkify.PHONE_NUMBERS);

            //Stay Additional Info
            TextView tvStayAddInfo = (TextView) findViewById(R.id.roomInfoStayAddInfo);
            // The header is 75dp tall when the period has a stay description and 65dp without one,
            // with a 10dp margin on every side in both cases.
            if(selReservationPeriod.getStayDescription() != null && !selReservationPeriod.getStayDescription().isEmpty()) {
                tvStayAddInfo.setText(selReservationPeriod.getStayDescription());
                tvStayAddInfo.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.getDPI(75, metrics)
                );
                int marg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                lp.setMargins(marg, marg, marg, marg);
                roomHeader.setLayoutParams(lp);
            } else {
                tvStayAddInfo.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        Utils.getDPI(65, metrics)
                );
                int marg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, metrics);
                lp.setMargins(marg, marg, marg, marg);
                roomHeader.setLayoutParams(lp);
            }

            // The badge is hidden first and is shown only when the property is a membership one
            // and the option carries a membership.
            View vMembership = roomHeader.findViewById(R.id.ivMembership);
            vMembership.setVisibility(View.GONE);

            if(property.isMembership() && availabilityOption.getMembership() != null) {
                vMembership.setVisibility(View.VISIBLE);

                mx.prinotor.sixtynite.controller.response.Membership membresia = availabilityOption.getMembership();
                TextView tvMembresText = (TextView) vMembership.findViewById(R.id.tvMembershipText);

                String discount = "0 %";

                // Discount type 1 is a fixed amount: a discount of 50 shows "-$" plus the
                // formatted 50, and "$" plus the same for the description. Any other type is a
                // percentage truncated to an int, so 12.5 shows "12% OFF" and "12%".
                if(membresia.getMembershipType().getDiscountType() == 1) {
                    tvMembresText.setText("-$"+ Utils.amountToString(new BigDecimal(membresia.getMembershipType().getDiscount())));
                    discount = "$"+Utils.amountToString(new BigDecimal(membresia.getMembershipType().getDiscount()));
                } else
                {
                    tvMembresText.setText("" + Float.valueOf(membresia.getMembershipType().getDiscount()).intValue() +"% OFF");
                    discount = "" + Float.valueOf(membresia.getMembershipType().getDiscount()).intValue() +"%";
                }

                // The %DESC% placeholder in the description text from the layout is replaced by
                // the discount string built above.
                tvMembershipDescription.setText(tvMembershipDescription.getText().toString().replace("%DESC%", discount));
                tvMembershipCode.setText(Utils.getStringCardSpaces(availabilityOption.getMembership().getCode()));
                // The expiration date goes through sdf, giving month/year.
                tvMembershipValidity.setText(sdf.format(availabilityOption.getMembership().getExpirationDate()));
            }

            _globals = (Globals) getApplication();
            // If the map is not ready yet, drawMapMaker returns at once and onMapReady draws
            // later, because location is now set.
            location = _globals.getLocation();
            drawMapMaker();
            // The loader stops on both the success and the error path, since this line follows the
            // branch.
            loader.stopLoader();
        }
    }


    /**
     * Centers the camera on the midpoint between the user's location and the property, at zoom 13,
     * or 12 when the proximity distance is 5 or more (a distance of 7.2 gives 12). It turns on the
     * my-location layer, turns off the toolbar and zoom, adds the hotel pin at the property and
     * registers the click listener, so map taps open MapActivity only after drawing.
     */
    private void drawMapMaker() {
        if (map != null) {
            Point middlePoint = Utils.getMiddlePoint(
                    new Point(location.getLatitude(), location.getLongitude()),
                    new Point(Double.valueOf(property.getLatitude()), Double.valueOf(property.getLongitude()))
            );

            Double distance = property.getProximity().getDistance();

            Integer zoom = 13;

            if (distance >= 5) {
                zoom = 12;
            }

            map.setMyLocationEnabled(true);
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(middlePoint.getLatitude(), middlePoint.getLongitude()));
            CameraUpdate zoomInt = CameraUpdateFactory.zoomTo(zoom);
            // The center and the zoom are applied as two separate camera moves.
            map.moveCamera(center);
            map.moveCamera(zoomInt);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);

            Integer placeResId = getResources().getIdentifier("cat_pin_" + property.getCategory().getId(), "drawable", getPackageName());
            map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_pin)).position(new LatLng(Double.valueOf(property.getLatitude()), Double.valueOf(property.getLongitude()))));
            map.setOnMapClickListener(this);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // When onPostExecute has already run (it sets location), the map is drawn now.
        if (location != null) {
            drawMapMaker();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Opens the full map for this availability option, with availabilityMap set to false.
        Intent mapIntent = new Intent(this, MapActivity.class);
        mapIntent.putExtra("availabilityMap", Boolean.FALSE);
        mapIntent.putExtra("availabilityOptionId", availabilityOptionId);
        startActivity(mapIntent);
    }

    /**
     * Switches the map container between GONE and VISIBLE and tints the location icon blue when
     * shown and white when hidden.
     */
    public void toggleMap(View v) {
        View mapView = findViewById(R.id.lyPropertyMap);
        ImageView locationIcon = (ImageView) findViewById(R.id.locationIcon);

        if (mapView.getVisibility() == View.GONE) {
            locationIcon.setColorFilter(getResources().getColor(R.color.blue));
            mapView.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setColorFilter(getResources().getColor(R.color.white));
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the apps that can show the property's coordinates. With exactly one, that app
     * starts directly; any other count, zero included, goes to the chooser dialog, and a null list
     * does nothing.
     */
    public void openMaps(View v) {
        activities = IntentMapsService.getResolveInfos(
                this,
                property.getLatitude(),
                property.getLongitude()
        );

        if (activities != null) {
            if (activities.size() == 1) {
                startIntentActivity(activities.get(0));
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));
                dialog.setTitle("Selecciona...");
                dialog.setAdapter(new IntentAdapter(getApplicationContext(), activities, getPackageManager()), this);
                dialog.create();
                // The dialog is shown only while the activity is not finishing, so no window opens
                // on a closing activity.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    /**
     * Builds the launch intent from the chosen app, the property name, room name, option and room
     * ids and the coordinates, and starts it only when one is returned.
     */
    public void startIntentActivity(ResolveInfo resolveInfo) {
        Intent i = IntentMapsService.getIntent(this, resolveInfo, null,
                getPackageManager(), "propertyRoom", property.getName(), roomName, this.availabilityOptionId, this.roomId,
                property.getLatitude(), property.getLongitude());

        if (i != null) {
            startActivity(i);
        }
    }

    /**
     * which is the position in the IntentAdapter list, which was built from activities in the same
     * order.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        startIntentActivity(activities.get(which));
    }
}
