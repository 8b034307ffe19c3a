/*
 * Shows one lodging property for the availability option passed in the intent: photo gallery,
 * address, category colour, primary phone, membership discount badge, a tappable room list and a
 * map marker. Loading first runs SessionService, then either reuses the option cached in Globals
 * or runs LoadPropertyService, and every path ends in onTaskSuccess or in showNetworkError, which
 * shows the retry panel and stops the loader. The rooms list built in onTaskSuccess later drives
 * the reserve buttons and selectRoom. The map is drawn only once both the map and the load result
 * exist. The favourite state lives in ivFavorite's tag and is mirrored into the Globals cache, and
 * Globals also carries the gallery position and image URLs between this screen and
 * GalleryActivity.
 */
package mx.prinotor.sixtynite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import mx.prinotor.sixtynite.adapter.GalleryFragmentAdapter;
import mx.prinotor.sixtynite.adapter.IntentAdapter;
import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.controller.response.Phone;
import mx.prinotor.sixtynite.controller.response.Photo;
import mx.prinotor.sixtynite.controller.response.Property;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.fragment.GalleryElementFragment;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Room;
import mx.prinotor.sixtynite.service.AddFavoritesService;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.LoadPropertyService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.LoadPropertyResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.IntentMapsService;
import mx.prinotor.sixtynite.util.Point;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

public class PropertyActivity extends AbstractActivity implements
		DialogInterface.OnClickListener, AsyncTaskCallback,
		OnMapReadyCallback, GoogleMap.OnMapClickListener {
	private ViewPager pager = null;
	private Globals g;
	private List<Room> rooms;
	private View llNetworkFail;
	private Boolean animateListRoom;
	private List<ResolveInfo> activities;
	private ViewGroup listRooms;
	private Boolean created;
	private LoadPropertyResult loadPropertyResult;
	private ImageView ivFavorite;
	private View vgProperHeader;
	private Loader loader;
	private DisplayMetrics metrics;
	/**
	 * Read from the "availabilityOptionId" extra and defaulting to 0 when it is absent. It is the
	 * key for the Globals cache and is forwarded to every screen opened from here.
	 */
	private Integer availabilityOptionId;
	private HashMap<String, Integer> markerIdentifier = new HashMap<String, Integer>();
	private Context context = this;
	private WindowManager wm;
	//variables para el mapa
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	private View rlReserveBtn;
	private View rlRideMeBtn;
	private View membershipInfoBtn;
	private Location location;
    private Membership membership;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets the main thread do disk and network work without StrictMode penalties for the rest
		// of this thread's life.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		super.onCreate(savedInstanceState);
		initializeContentView(R.layout.activity_property, false, true);
		g = (Globals) getApplication();
		location = g.getLocation();
		// Clears the list-position memory kept in Globals before this screen builds its own state.
		g.setLastListRoomPosition(null);
		pager = (ViewPager) findViewById(R.id.vpGallery);
		availabilityOptionId = getIntent().getIntExtra("availabilityOptionId", 0);
		vgProperHeader = findViewById(R.id.vgProperHeader);
		vgProperHeader.setVisibility(View.GONE);
		rlReserveBtn = findViewById(R.id.rlReserveBtn);
		rlRideMeBtn = findViewById(R.id.rlRideMeBtn);
        membershipInfoBtn = findViewById(R.id.membershipInfo);
		ivFavorite = (ImageView) findViewById(R.id.ivFavorite);
		// The tag is the favourite flag that toggleInfo reads: "0" means not a favourite and "1"
		// means a favourite. It starts as "0" until onTaskSuccess calls favoriteOn or favoriteOff.
		ivFavorite.setTag("0");
		listRooms = (ViewGroup) findViewById(R.id.rooms);
		llNetworkFail = findViewById(R.id.llNetworkFail);

		loader = new Loader(this);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		animateListRoom = true;
		created = true;
		setTitle(getResources().getString(R.string.app_name));
		// The loader stays visible until onTaskSuccess finishes or showNetworkError runs, since
		// those are the only places in the load path that stop it.
		loader.startLoader();

		mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.propertyMap);
		// The map arrives asynchronously in onMapReady. drawMapMaker runs from whichever of
		// onTaskSuccess and onMapReady comes last, so the marker and camera are drawn in either
		// order.
		mapFragment.getMapAsync(this);
		callLoadProperty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setTrackerInfo("Property");
	}

	/**
	 * Runs SessionService first, then looks the option up in the Globals cache. On a cache miss it
	 * runs LoadPropertyService with the session, adding a connection token only when an account is
	 * signed in. On a hit it wraps the cached option in a new LoadPropertyResult and calls
	 * onTaskSuccess directly, so no network request is made. Any error ends in showNetworkError.
	 */
	public void callLoadProperty() {
		this.getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                if (result.getError() != null) {
                    showNetworkError();
                } else {
                    SessionResult sessionResult = (SessionResult) result;
                    AvailabilityOption availabilityOption = g.getAvailabilityOption(availabilityOptionId);
                    if (availabilityOption == null) {
                        Account account = SessionManager.getAccount(context);
                        // Stays null for anonymous users, so LoadPropertyService gets only the
                        // session from SessionService.
                        mx.prinotor.sixtynite.management.Session session = null;
                        if (account != null) {
                            session = new mx.prinotor.sixtynite.management.Session();
                            session.setConnectionToken(account.getToken());
                        }
                        getServiceTaskController()
                                .execute(new LoadPropertyService(context, availabilityOptionId, sessionResult.getSession(), session),
                                        asyncTaskCallback);
                    } else {
                        LoadPropertyResult cachedResult = new LoadPropertyResult();
                        cachedResult.setAvailabilityOption(availabilityOption);
                        asyncTaskCallback.onTaskSuccess(cachedResult);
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

	/**
	 * Alias of this activity, so that callbacks nested inside anonymous classes hand property
	 * results to the activity's own onTaskSuccess.
	 */
	private AsyncTaskCallback asyncTaskCallback = this;

	/**
	 * Wraps the same session-then-load chain as callLoadProperty in a Callable. call only queues
	 * the requests and returns null at once; the results still arrive through asyncTaskCallback or
	 * showNetworkError.
	 */
	public class GetPropertyCallable implements Callable<Void> {

		private Context context;

		/**
		 * The given context is used for SessionService, for the account lookup and for
		 * LoadPropertyService instead of the activity itself.
		 */
		public GetPropertyCallable(Context context) {
			this.context = context;
		}

		@Override
		public Void call() throws Exception {
			getServiceTaskController().execute(
					new SessionService(context),
					new AsyncTaskCallback() {
						@Override
						public void onTaskSuccess(Result result) {
							if (result.getError() != null) {
								showNetworkError();
							} else {
								SessionResult sessionResult = (SessionResult) result;
                                AvailabilityOption availabilityOption = g.getAvailabilityOption(availabilityOptionId);
                                if (availabilityOption == null) {
                                    Account account = SessionManager.getAccount(context);
                                    mx.prinotor.sixtynite.management.Session session = null;
                                    if (account != null) {
                                        session = new mx.prinotor.sixtynite.management.Session();
                                        session.setConnectionToken(account.getToken());
                                    }
                                    getServiceTaskController()
                                            .execute(new LoadPropertyService(context, availabilityOptionId, sessionResult.getSession(), session),
                                                    asyncTaskCallback);
                                } else {
                                    LoadPropertyResult cachedResult = new LoadPropertyResult();
                                    cachedResult.setAvailabilityOption(availabilityOption);
                                    asyncTaskCallback.onTaskSuccess(cachedResult);
                                }
							}
						}


						@Override
						public void onTaskException(Exception exception) {
							showNetworkError();
						}

						@Override
						public void onCommunicationFailureException() {
							showNetworkError();
						}
					});
			return null;
		}

	}

	/**
	 * Expects a LoadPropertyResult with a non-null availability option and property. A result
	 * carrying an error shows the retry panel instead.
	 */
	@Override
	public void onTaskSuccess(Result result) {
		List<ReservationPeriod> reservationPeriods;
		String description;
		String imageUrl;

		if (result.getError() != null) {
			showNetworkError();
			return;
		}
		LoadPropertyResult pr = (LoadPropertyResult) result;
		this.loadPropertyResult = pr;
        AvailabilityOption availabilityOption = pr.getAvailabilityOption();
		// Stores the option in Globals so that later loads with the same id, and openMaps,
		// onGalleryItemClickView and the favourite callbacks, read it from the cache.
		g.addAvailabilityOption(pr.getAvailabilityOption());
        if (pr.getAvailabilityOption() != null) {
            try {
                // Analytics failures are swallowed so they never stop the screen from rendering.
                EventManager.addViewProperty(getmFirebaseAnalytics(), getAppEventsLogger(), pr.getAvailabilityOption().getProperty());
            } catch (Exception ignore){}
        }
		pr.getAvailabilityOption().getProperty().getCategory().getId();
		Property p = pr.getAvailabilityOption().getProperty();
		if (p.isFavorite()) {
			favoriteOn();
		} else {
			favoriteOff();
		}
		// Rebuilt on every successful load, so a retry replaces the previous room list rather than
		// adding to it.
		rooms = new ArrayList<Room>();
		Boolean containsAvailableRoom = false;
		for (mx.prinotor.sixtynite.controller.response.Room room : p.getRooms()) {
			Room r = new Room();
			r.setId(room.getId());
			r.setName(room.getName());
			r.setAvailable(false);
			// A room counts as available only when all four hold: it is bookable, its quantity is
			// above zero, it has at least one reservation period and the property accepts at least
			// one payment type. If any one fails, the room is shown without the available badge.
			if (room.getAvailabilityDetail().getBookable() && room.getAvailabilityDetail().getQuantity() > 0
					&& room.getReservationPeriods().size() > 0 && p.getPaymentTypes().size() > 0) {
				r.setAvailable(true);
				containsAvailableRoom = true;
			}
			imageUrl = "";
			// Only the first photo is used, as prefix + "." + suffix. A room with no photos keeps
			// an empty URL.
			if (room.getPhotos() != null) {
				for (Photo photo : room.getPhotos()) {
					imageUrl = photo.getPrefix() + "." + photo.getSuffix();
					break;
				}
			}
			reservationPeriods = room.getReservationPeriods();
			for (mx.prinotor.sixtynite.controller.response.ReservationPeriod rp : reservationPeriods) {
				// period types: 1 = by hours, 2 = one night with checkout, 3 = one night with checkin/checkout
				if (rp.getType() == 1) {
					description = "Estancia: " + rp.getHours() + " horas";
					rp.setStay(description);
				} else if (rp.getType() == 2) {
					description = "Estancia por una noche";
					rp.setStay(description);
					if (rp.getCheckout() != null) {
						// For one-night stays with a checkout time, isToDay chooses between the
						// "Hoy" and "Mañana" wording. When the checkout is null, only the stay
						// text is set.
						if (rp.isToDay()) {
							description = "Salida: Hoy " + rp.getCheckout();
							rp.setStayDescription(description);
						} else {
							description = "Salida: Mañana " + rp.getCheckout();
							rp.setStayDescription(description);
						}
					}
				} else if (rp.getType() == 3) {
					description = "Estancia por una noche";
					rp.setStay(description);
					description = "Checkin: " + rp.getCheckin() + " Checkout: " + rp.getCheckout();
					rp.setStayDescription(description);
				}
			}
			r.setImageUrl(imageUrl);
			r.setPrice(room.getPrice().getFare().getAmount().doubleValue());
			// The special price is set only when both the special fare and its amount are present.
			// Otherwise it stays unset, and the room list shows just the regular price.
			if (room.getPrice().getSpecialFare() != null && room.getPrice().getSpecialFare().getAmount() != null)
				r.setSpecialPrice(room.getPrice().getSpecialFare().getAmount().doubleValue());
			rooms.add(r);
		}
		this.listRooms.removeAllViews();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The old gallery pages are cleared before a new adapter is attached, so reloading does
		// not mix photos from a previous result.
		pager.removeAllViews();
		GalleryFragmentAdapter galeryFragmentElementAdapter = new GalleryFragmentAdapter(getSupportFragmentManager());
		for (Photo photo : pr.getAvailabilityOption().getProperty().getPhotos()) {
			galeryFragmentElementAdapter.addFragment(GalleryElementFragment.newInstance
					(photo.getPrefix() + "." + photo.getSuffix(), false, getImgLoader()));

		}

		pager.setAdapter(galeryFragmentElementAdapter);

		((TextView) this.findViewById(R.id.tvAddress)).setText(pr.getAvailabilityOption().getProperty().getAddress().getAddress1() + " " +
                pr.getAvailabilityOption().getProperty().getAddress().getAddress2());

		// Looks up a colour resource named "cat" followed by the category id; for example,
		// category 3 resolves "cat3". getIdentifier returns 0 when no such resource exists.
		Integer catResId = getResources().getIdentifier("cat"  + pr.getAvailabilityOption().getProperty().getCategory().getId(), "color", getPackageName());

		((LinearLayout) this.findViewById(R.id.llCategoryColor)).setBackgroundColor(
				getResources().getColor(catResId));
		((LinearLayout) this.findViewById(R.id.llCategoryColorDesc)).setBackgroundColor(
				getResources().getColor(catResId));
		TextView tvCategory = ((TextView) this.findViewById(R.id.tvCategory));
		tvCategory.setText(pr.getAvailabilityOption().getProperty().getCategory().getName());
		tvCategory.setTextColor(getResources().getColor(catResId));

		String phone = "";

		// Every primary phone overwrites the one before, so the last primary in the list is the
		// one shown. If there is none, the field is left empty.
		if (pr.getAvailabilityOption().getProperty().getPhones() != null) {
			for (Phone p1: pr.getAvailabilityOption().getProperty().getPhones()) {
				if (p1.isPrimary()) {
					phone =
							(p1.getCityCode() != null ?p1.getCityCode():"");
					// A four-character city code keeps only its last two characters; for example,
					// "0155" with number "12345678" becomes "(55) 12345678".
					if (phone.length() == 4) {
						phone = phone.substring(2);
					}
					phone = "(" + phone + ") " +
							(p1.getNumber() != null?p1.getNumber():"");
					continue;
				} else {
					continue;
				}
			}
		}

		TextView tvMovil = ((TextView) this.findViewById(R.id.tvMovil));
		tvMovil.setText(phone);
		Linkify.addLinks(tvMovil, Linkify.PHONE_NUMBERS);

		setTitle(pr.getAvailabilityOption().getProperty().getName());

		View ivMembership = findViewById(R.id.ivMembership);
		ivMembership.setVisibility(View.GONE);
		// The badge needs both a membership property and a membership on the option. Discount type
		// 1 shows a fixed amount such as "-$50". Any other type is read as a percentage and cut to
		// an integer, so "15.7" shows "15% OFF".
		if (p.isMembership() && availabilityOption.getMembership() != null) {
			ivMembership.setVisibility(View.VISIBLE);
			Membership membership = availabilityOption.getMembership();
			TextView tvMembershipText = (TextView) ivMembership.findViewById(R.id.tvMembershipText);
			if (membership.getMembershipType().getDiscountType() == 1) {
				tvMembershipText.setText("-$" + Utils.amountToString(new BigDecimal(membership.getMembershipType().getDiscount())));
			} else {
				float discounFloat = Float.valueOf(membership.getMembershipType().getDiscount());
				tvMembershipText.setText(Float.valueOf(discounFloat).intValue() + "% OFF");
			}
		}

		Boolean available = false;

		LayoutInflater inflater = getLayoutInflater();
		ViewGroup wrapper;
		// Each room is inflated into its own row and followed by a divider. The Room is stored as
		// the row's tag, which onRoomClick reads back.
		for (Room room : rooms) {
			wrapper = (ViewGroup) inflater.inflate(R.layout.room, null);
			ImageView ivRoom = (ImageView) wrapper.findViewById(R.id.ivRoom);
			TextView tvRoomName = (TextView) wrapper.findViewById(R.id.tvRoomName);
			TextView tvRoomPrice = (TextView) wrapper.findViewById(R.id.tvRoomPrice);
			tvRoomName.clearComposingText();
			View rlRoomAvailable = wrapper.findViewById(R.id.rlRoomAvailable);

			if (room.getAvailable()) {
				available = true;
				rlRoomAvailable.setVisibility(View.VISIBLE);
			} else {
				rlRoomAvailable.setVisibility(View.GONE);
			}
			if (room.getName() != null) {
				// Names longer than 30 characters are cut to their first 30 and followed by "...";
				// for example, a 35-character name shows 30 characters plus the dots. When the
				// name is null, the price and image are not filled in either.
				String roomName = room.getName().length() > 30 ? room.getName().substring(0, 30) + "..." : room.getName();
				tvRoomName.setText(roomName);
				tvRoomPrice.setText("$" + Utils.amountToString(BigDecimal.valueOf(room.getPrice())));
				getImgLoader().displayImage(room.getImageUrl(), "", ivRoom);
				TextView tvRoomSpecialPrice = (TextView) wrapper.findViewById(R.id.tvRoomSpecialPrice);
				// With a special price, the regular price shrinks to 12sp and is struck through,
				// and the special price is shown rounded to a whole amount. It is tinted with the
				// membership colour on membership properties.
				if (room.getSpecialPrice() != null) {
					tvRoomPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					tvRoomPrice.setPaintFlags(tvRoomPrice.getPaintFlags() |
							Paint.STRIKE_THRU_TEXT_FLAG);
					tvRoomSpecialPrice.setText("$" + Utils.amountToString(BigDecimal.valueOf(
							Math.round(room.getSpecialPrice()))));
                    if (p.isMembership()) {
                        tvRoomSpecialPrice.setTextColor(context.getResources().getColor(R.color.membership_color));
                    }
				} else {
					tvRoomSpecialPrice.setText("");
				}
			}
			listRooms.addView(wrapper);
			ViewGroup divider = (ViewGroup) inflater.inflate(R.layout.room_divider, null);
            divider.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(10, metrics)));
            listRooms.addView(divider);
			wrapper.setTag(room);
		}

		View locationButton = null;
		// If at least one room is available, the reserve button is shown; otherwise the ride
		// button takes its place.
		if (available) {
			rlReserveBtn.setVisibility(View.VISIBLE);
			rlRideMeBtn.setVisibility(View.GONE);
		} else {
			rlReserveBtn.setVisibility(View.GONE);
			rlRideMeBtn.setVisibility(View.VISIBLE);
		}
		// The lookup reaches into the map fragment's view tree by fixed ids. A null anywhere along
		// the way leaves locationButton null, and the repositioning below is skipped.
		try
		{
			View v = mapFragment.getView().findViewById(
					Integer.parseInt("1"));
			locationButton = ((View) v.getParent()).findViewById(
					Integer.parseInt("2"));
		}
		catch (NullPointerException ex)
		{
		}

		if (locationButton != null) {
			if (locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				// location button
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                        locationButton.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 100);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
				// The bottom margin is the 10dp margin converted to pixels, minus 200 pixels.
				params.setMargins(px, px, px, px - 200);
				locationButton.setLayoutParams(params);
			}
		}

		if (p.getDeeplink() != null) {
			getToolbar().setMessageShare(p.getDeeplink().getUrl());
		}
		// Safe to call before the map exists, because drawMapMaker returns at once when map is
		// null and onMapReady draws later.
		drawMapMaker();

        // Membership properties with no available room show an info button. It runs selectRoom,
        // which with zero available rooms opens RoomSelectionActivity.
        if (p.isMembership() && !containsAvailableRoom) {
            membershipInfoBtn.setVisibility(View.VISIBLE);
            membershipInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRoom();
                }
            });
        } else {
            membershipInfoBtn.setVisibility(View.GONE);
        }

		// Runs only after everything above has filled in, so a retry after a network error hides
		// the retry panel and reveals the header at the same time.
		llNetworkFail.setVisibility(View.GONE);
		vgProperHeader.setVisibility(View.VISIBLE);
		loader.stopLoader();
	}

	@Override
	public void onMapReady(GoogleMap map) {
		this.map = map;
		if (loadPropertyResult != null) {
			drawMapMaker();
		}
	}

	/**
	 * Needs both map and loadPropertyResult to be set. The camera is centred on the midpoint
	 * between the user's location and the property. Zoom is 13, or 12 when the proximity distance
	 * is 5 or more, so a distance of 4.9 gives 13 and a distance of 5 gives 12.
	 */
	private void drawMapMaker() {
		if (map == null) {
			return;
		}
		Point middle = Utils.getMiddlePoint(new Point(location.getLatitude(), location.getLongitude()),
				new Point(Double.valueOf(loadPropertyResult.getAvailabilityOption().getProperty().getLatitude()),
						Double.valueOf(loadPropertyResult.getAvailabilityOption().getProperty().getLongitude())));
		
		Double distanceFromMyPosition = loadPropertyResult.getAvailabilityOption().getProperty().getProximity().getDistance();
		Integer initialZoom = 13;
		if (distanceFromMyPosition >= 5) {
			initialZoom = 12;
		}
		
        map.setMyLocationEnabled(true);

    	CameraUpdate center =
        		CameraUpdateFactory.newLatLng(new LatLng(middle.getLatitude(),
        				middle.getLongitude()));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(initialZoom);
		
        // The camera is centred first and then zoomed, and both moves are instant rather than
        // animated.
        map.moveCamera(center);
        map.moveCamera(zoom);
        map.getUiSettings().setMapToolbarEnabled(false);
        // Zoom gestures and controls are turned off; tapping the map opens MapActivity instead of
        // letting the user move around here.
        map.getUiSettings().setZoomGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);
    	Integer markerResId = getResources().getIdentifier(
                "cat_pin_" + loadPropertyResult.getAvailabilityOption().getProperty().getCategory().getId(),
                "drawable", getPackageName());

    	map.addMarker(new MarkerOptions()
        	.icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_pin))
            .position(new LatLng(Double.valueOf(loadPropertyResult.getAvailabilityOption().getProperty().getLatitude()),
            		Double.valueOf(loadPropertyResult.getAvailabilityOption().getProperty().getLongitude()))));
        map.setOnMapClickListener(this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
        Intent intent = new Intent(this, MapActivity.class);
        // Tells MapActivity that it is opened for a single property rather than for an
        // availability list, and passes the id so it can find the cached option.
        intent.putExtra("availabilityMap", Boolean.FALSE);
        intent.putExtra("availabilityOptionId",
                availabilityOptionId);
		startActivity(intent);
	}

	@Override
	public void onTaskException(Exception e) {
		showNetworkError();
	}

	@Override
	public void onCommunicationFailureException() {
		showNetworkError();		
	}

    /**
     * Shared by every failure callback. It also runs when a result carries an error, which leaves
     * the previously rendered content in place under the retry panel.
     */
    public void showNetworkError() {
        llNetworkFail.setVisibility(View.VISIBLE);
        loader.stopLoader();
    }

    /**
     * Retry handler for the network-failure panel; it shows the loader again and repeats the whole
     * session-then-load chain.
     */
    public void onClickStartLoadProperty(View v) {
        loader.startLoader();
        callLoadProperty();
    }

	/**
	 * Reads the property from the Globals cache, so it depends on onTaskSuccess having stored the
	 * option first.
	 */
	public void openMaps(View v) {
		Globals g = (Globals) getApplication();
		AvailabilityOption availabilityOption = g.getAvailabilityOption(availabilityOptionId);
        try {
            EventManager.addGoProperty(getmFirebaseAnalytics(), getAppEventsLogger(),
                    availabilityOption.getProperty());
        } catch (Exception ignore){}
		// The resolved handlers are kept in the activities field, because the dialog's onClick
		// maps the tapped index back into this list.
		activities = IntentMapsService.getResolveInfos(this,
                availabilityOption.getProperty().getLatitude(),
                availabilityOption.getProperty().getLongitude());
		if (activities != null) {
			// With exactly one handler, it is launched directly. Any other count, including an
			// empty list, goes to the chooser dialog instead.
			if (activities.size() == 1) {
				startIntentActivity(activities.get(0));
			} else {
				AlertDialog.Builder builder = 
                        new AlertDialog.Builder(new ContextThemeWrapper(this, 
                        		android.R.style.Theme_DeviceDefault_Light_Dialog));
				
				builder.setTitle("Selecciona...");
				IntentAdapter adapte = new IntentAdapter(getApplicationContext(), activities, getPackageManager());
				builder.setAdapter(adapte, this);
	
				builder.create();
				// Skips showing the chooser when the activity is already finishing.
				if (!isFinishing()) {
					builder.show();
				}
			}
		}
	}


    public void selectRoom(View view) {
        selectRoom();
    }

	/**
	 * Counts available rooms and stops as soon as a second one is found. With exactly one,
	 * RoomActivity opens on that room's id; with none or several, RoomSelectionActivity opens so
	 * the user can choose.
	 */
	public void selectRoom() {
		Intent intent;
        int roomAvailable = 0;
        int roomId = 0;
        for (Room room : rooms) {
            if (room.getAvailable()) {
                roomAvailable++;
                roomId = room.getId();
            }
            if (roomAvailable > 1) {
                break;
            }
        }
        if (roomAvailable == 1) {
            intent = new Intent(this, RoomActivity.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("availabilityOptionId", availabilityOptionId);
        } else {
            intent = new Intent(this, RoomSelectionActivity.class);
            intent.putExtra("availabilityOptionId", availabilityOptionId);
        }
		startActivity(intent);
	}

	//Método para abrir la acitvty de habitaciones
	public void onRoomClick(View v) {
		// The tag is the Room that onTaskSuccess set on each inflated row, so only those rows can
		// call this handler.
		Room viewRoom = (Room) v.getTag();
		Intent intent = new Intent(this, RoomActivity.class);
        intent.putExtra("roomId", viewRoom.getId());
		intent.putExtra("availabilityOptionId", availabilityOptionId);
		startActivity(intent);
	}

	@Override
	public void clickOnSpace(View v) {
		// Not implement
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The index of the tapped row matches the position in the activities list that was given
		// to the IntentAdapter in openMaps.
		startIntentActivity(activities.get(which));
	}

	public void startIntentActivity(ResolveInfo info) {
		// IntentMapsService builds the navigation intent for the chosen handler from the
		// property's name and coordinates. A null intent means that nothing is started.
		Intent intent = IntentMapsService.getIntent(this, info, null, getPackageManager(), "property",
                loadPropertyResult.getAvailabilityOption().getProperty().getName(), "", availabilityOptionId, 0,
                loadPropertyResult.getAvailabilityOption().getProperty().getLatitude(),
                loadPropertyResult.getAvailabilityOption().getProperty().getLongitude());
		if (intent != null) {
			startActivity(intent);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the registration started from toggleInfo. After a successful
        // registration, the favourite toggle runs again, now with an account present.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            toggleInfo();
        }
    }

    public void toggleInfo(View view) {
		toggleInfo();
	}

	/**
	 * Anonymous users get a dialog that leads to registration. Signed-in users have the favourite
	 * state flipped from the tag. The icon changes before the request is sent, and only a
	 * successful response updates the cached option in Globals; the failure callbacks only stop
	 * the loader.
	 */
	public void toggleInfo() {
		if (SessionManager.getAccount(context) == null) {
			final Dialog dialog = new DialogInfo(this, new DialogCallback() {
				@Override
				public void onSuccess() {
					Intent intent;
					intent = new Intent(context, RegisterAccountActivity.class);
					startActivityForResult(intent, 1);
				}

				@Override
				public void onCancel() {

                }
            });
			dialog.setTitle(getResources().getString(R.string.dialog_confirm_action));
			dialog.setDescription(getResources().getString(R.string.add_favorite_register));
			dialog.setLabelButtonOk(getResources().getString(R.string.register_account_register_tome));
            dialog.show();
		} else if (String.valueOf(ivFavorite.getTag()).equals("1")) {
			favoriteOff();
			getServiceTaskController().execute(
					new AddFavoritesService(context, loadPropertyResult.getAvailabilityOption().getProperty().getId(),
							false),
					new AsyncTaskCallback() {

                        @Override
                        public void onTaskSuccess(Result result) {
                            Globals g = (Globals) getApplication();
                            // Keeps the Globals cache in line with the server, so a later cache
                            // hit in callLoadProperty shows the correct favourite icon.
                            g.getAvailabilityOption(availabilityOptionId).getProperty().setFavorite(false);
                            loader.stopLoader();
                        }

                        @Override
                        public void onTaskException(Exception exception) {
                            loader.stopLoader();
                        }

                        @Override
                        public void onCommunicationFailureException() {
                            loader.stopLoader();
                        }
                    });
		} else {
			favoriteOn();
			getServiceTaskController().execute(
					new AddFavoritesService(context, loadPropertyResult.getAvailabilityOption().getProperty().getId(),
							true),
					new AsyncTaskCallback() {

                        @Override
                        public void onTaskSuccess(Result result) {
                            Globals g = (Globals) getApplication();
                            g.getAvailabilityOption(availabilityOptionId).getProperty().setFavorite(true);
                            loader.stopLoader();
                        }

                        @Override
                        public void onTaskException(Exception exception) {
                            loader.stopLoader();
                        }

                        @Override
                        public void onCommunicationFailureException() {
                            loader.stopLoader();
                        }
                    });
			
		}
	}
	
	private void favoriteOn() {
		
		// The themed getDrawable overload exists only from Lollipop on; older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			ivFavorite.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_favorites, getTheme()));
		else
			ivFavorite.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_favorites));

		ivFavorite.setColorFilter(getResources().getColor(R.color.red));
        // Must stay in step with the icon, because toggleInfo chooses between removing and adding
        // the favourite only from this tag.
        ivFavorite.setTag("1");
	}

	private void favoriteOff() {
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			ivFavorite.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_favorites_border, getTheme()));
		else
			ivFavorite.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_favorites_border));

		ivFavorite.setColorFilter(getResources().getColor(R.color.white));
        // Reset to "0" together with the outlined icon, so that the next toggle adds the
        // favourite.
        ivFavorite.setTag("0");
	}

    public void openMap(View view) {

    }

    public void toggleBar(View view) {
    }
	
	public void toggleMap(View view) {
		View rl = findViewById(R.id.lyPropertyMap);
        ImageView locationIcon = (ImageView) findViewById(R.id.locationIcon);

        // Showing the map container tints the location icon blue; hiding the container tints it
        // white.
        if (rl.getVisibility() == View.GONE) {
			locationIcon.setColorFilter(getResources().getColor(R.color.blue));
            rl.setVisibility(View.VISIBLE);
		} else {
			locationIcon.setColorFilter(getResources().getColor(R.color.white));
            rl.setVisibility(View.GONE);
		}
	}

    // Forces menu icons to be shown in the action bar overflow menu
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
    	if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
    		// Only menus whose class is named MenuBuilder are changed. A missing method is logged,
    		// and any other reflection failure is rethrown as a RuntimeException.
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

	public void onGalleryItemClickView(View view) {

		Globals g = (Globals) getApplication();
		// Saves the current page so that onStart can restore it after returning from the full
		// gallery.
		g.setGalleryPosition(pager.getCurrentItem());

        AvailabilityOption availabilityOption = g.getAvailabilityOption(availabilityOptionId);
		// The shared URL list is cleared and then refilled, so it holds only this property's
		// photos, in gallery order.
		g.getImagesUrl().clear();
		String url;
		for (Photo photo : availabilityOption.getProperty().getPhotos()) {
			url = photo.getPrefix() + "." + photo.getSuffix();
			g.getImagesUrl().add(url);
		}
		
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivity(intent);

	}

	@Override
    protected void onStart() {
	    Globals g = (Globals) getApplication();
	    // Restores the page saved in Globals before the screen becomes visible;
	    // onGalleryItemClickView records it before opening the gallery.
	    pager.setCurrentItem(g.getGalleryPosition());
	    super.onStart();
    }
}
