/*
 * Resolves an incoming deep-link URI into a property or room screen. The path, stripped of
 * slashes, goes to DeepLinkService, and a successful answer of type room or property fills an
 * AvailabilityCriteriaRequest with its "id" parameters. Once a location is known, either at once
 * or later through timer ticks in onTick, search opens a session and runs
 * PropertiesByCriteriaService, whose result lands in this class's onTaskSuccess. That opens
 * PropertyActivity directly, or, for a room, loads the property, labels its reservation periods
 * and opens RoomActivity. The failure callbacks stop the loader and show an error dialog whose
 * buttons lead to MainActivity.
 */
package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.request.AvailabilityCriteriaRequest;
import mx.prinotor.sixtynite.controller.response.ReservationPeriod;
import mx.prinotor.sixtynite.controller.response.Room;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.location.LocationService;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.service.DeepLinkService;
import mx.prinotor.sixtynite.service.LoadPropertyService;
import mx.prinotor.sixtynite.service.PropertiesByCriteriaService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.AvailabilityResult;
import mx.prinotor.sixtynite.service.result.DeepLinkResponse;
import mx.prinotor.sixtynite.service.result.DeepLinkResult;
import mx.prinotor.sixtynite.service.result.LoadPropertyResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.timer.AsyncTimer;
import mx.prinotor.sixtynite.timer.AsyncTimerCallback;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;

public class DeepLinkActivity extends AbstractActivity implements AsyncTaskCallback, AsyncTimerCallback {

	/**
	 * Compared exactly with the type string returned by DeepLinkService.
	 */
	public static String TYPE_PROPERTY = "property";
	public static String TYPE_ROOM = "room";

	/**
	 * Set only when the link carries an "id" parameter; while null, onTaskSuccess shows the error
	 * dialog.
	 */
	private String deepType;
	private String linkToken;
	/**
	 * For room links, the last "id" value seen; passed on to RoomActivity.
	 */
	private Integer roomId;
	private Loader loader;
	private AsyncTaskCallback asyncTaskCallback = this;
	private AsyncTimerCallback asyncTimerCallback = this;
	/**
	 * Filled from the link's parameters and reused for the property search in search.
	 */
	private AvailabilityCriteriaRequest request;
	private Context context = this;
	private Dialog dialog;

	// UBICACION
	private Location location;
	private LocationService locationService;
	private AsyncTimer asyncTimerLocation;
	private Session session;

	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Set layout
		this.initializeContentView(R.layout.activity_deep_link, false);

		Uri data = getIntent().getData();

		if (data != null && data.getHost() != null && data.getPath() != null) {
			// All slashes are removed from the path, for example "/abc/" becomes "abc" and "/a/b"
			// becomes "ab". Without a host and a path, linkToken stays null.
			linkToken = data.getPath();

			if (linkToken != null && !linkToken.isEmpty()) {
				linkToken = linkToken.replace("/", "");
			}
		}
		
		this.locationService = new LocationService(this);
		this.loader = new Loader(this);
        this.loader.startLoader(this.getResources().getString(R.string.loading_verify));
        
		this.getServiceTaskController().execute(new DeepLinkService(linkToken), new AsyncTaskCallback() {
			
			@Override
			public void onTaskSuccess(Result result) {
				DeepLinkResult response = (DeepLinkResult)result;
				
				if (response.getError() == null) {
					
					if (response.getDeepLinkResponse().isSuccess()) {
						request = new AvailabilityCriteriaRequest();
						
						// Any type other than room or property leaves the request empty and
						// deepType null, so the later search ends in the error dialog.
						if (response.getDeepLinkResponse().getDeeplink().getType().equals(TYPE_ROOM)) {
							
							for (DeepLinkResponse.Data.Param param : response.getDeepLinkResponse().getDeeplink().getParams()) {
								
								// Every "id" parameter is added to the request, so several ids are
								// all searched.
								if (param.getName().equals("id")) {
									roomId = param.getValue();
									request.getRoomIds().add(roomId);
									deepType = TYPE_ROOM;
								}
							}
							
						} else if (response.getDeepLinkResponse().getDeeplink().getType().equals(TYPE_PROPERTY)) {
							
							for (DeepLinkResponse.Data.Param param : response.getDeepLinkResponse().getDeeplink().getParams()) {
								
								if (param.getName().equals("id")) {
									request.getPropertyIds().add(param.getValue());
									deepType = TYPE_PROPERTY;
								}
							}
						}

						location = locationService.getBestLocation();

						// No location yet: ask for updates. With GPS off there is nothing to wait
						// for, so the error shows; otherwise the timer polls through onTick, which
						// calls search once a location appears, and onFinish shows the error if
						// none does.
						if (location == null) {
							locationService.requestUpdates();

							if (!locationService.isActiveGPS()) {
								loader.stopLoader();
								dialog.show();

							} else {
								asyncTimerLocation = new AsyncTimer();
								asyncTimerLocation.start(AsyncTimer.TIME_SECOND, 15, 1, asyncTimerCallback);
							}
							
						} else {
							search();
						}
						
					} else {
						dialog.show();
					}
					
				} else {
					dialog.show();
				}
			}
			
			@Override
			public void onTaskException(Exception e) {
				loader.stopLoader();
				dialog.show();
			}
			
			@Override
			public void onCommunicationFailureException() {
				loader.stopLoader();
				dialog.show();
			}
		});
		
        // Both dialog buttons lead back to MainActivity.
        this.dialog = new DialogError(this, new DialogCallback() {
			@Override
			public void onSuccess() {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
			}

			@Override
			public void onCancel() {
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
			}
		});
        
		this.dialog.setTitle(this.getResources().getString(R.string.dialog_error));
		this.dialog.setDescription(this.getResources().getString(R.string.deep_link_invalid));
		this.dialog.setLabelButtonOk(this.getResources().getString(R.string.dialog_ok));
	}
	
	/** With the device's location known: a session, then the search for the link's property or room. */
	private void search() {
		// Stores the location in Globals before the services that use it run.
		getGlobals().setLocation(location);
		getServiceTaskController().execute(new SessionService(context), new AsyncTaskCallback() {
			
			@Override
			public void onTaskSuccess(Result result) {
				// A signed-in account adds a second Session carrying only its token; without an
				// account, null is passed instead.
				Account account = SessionManager.getAccount(context);
				Session sessionAccount = null;
				
				if (account != null) {
					sessionAccount = new Session();
					sessionAccount.setConnectionToken(account.getToken());
				}
				
				// Kept in a field because the room branch of onTaskSuccess reuses it for
				// LoadPropertyService.
				session = ((SessionResult)result).getSession();
				
				getServiceTaskController().execute(
						new PropertiesByCriteriaService(context, session, sessionAccount, location, request),
						asyncTaskCallback);
				
				// Calling onTick directly re-reads the location and removes location updates; with
				// asyncTimerLocation null, as when the location was found at once, onTick does not
				// call search again.
				asyncTimerCallback.onTick(0, 0, 0, 0);
			}
			
			@Override
			public void onTaskException(Exception e) {
				loader.stopLoader();
				dialog.show();
			}
			
			@Override
			public void onCommunicationFailureException() {
				loader.stopLoader();
				dialog.show();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		this.setTrackerInfo("DeepLink");
	}

	@Override
	public void onTaskSuccess(Result result) {
		AvailabilityResult response = ((AvailabilityResult)result);

		// Only the first property returned is used. A link that named no property or room
		// (deepType null) shows the error.
		if (deepType != null && response != null && response.getProperties() != null && response.getProperties().size() > 0) {
			
			// The list is untyped here, hence the cast to Property.
			Property property = (Property) response.getProperties().get(0);
			
			if (deepType.equals(TYPE_PROPERTY)) {
				this.loader.stopLoader();
				Intent intent = new Intent(this, PropertyActivity.class);
				intent.putExtra("availabilityOptionId", property.getAvailabilityOptionId());
				startActivity(intent);
				
			} else if (this.deepType.equals(TYPE_ROOM)) {
				// Same account-to-Session step as in search, for the property load.
				Account account = SessionManager.getAccount(this.context);
				Session sessionAccount = null;
				
				if (account != null) {
					sessionAccount = new Session();
					sessionAccount.setConnectionToken(account.getToken());
				}
				
				this.getServiceTaskController().execute(
						new LoadPropertyService(this.context, property.getAvailabilityOptionId(), this.session, sessionAccount),
						new AsyncTaskCallback() {

							@Override
							public void onTaskSuccess(Result result) {
								
								LoadPropertyResult response = (LoadPropertyResult)result;

								if (response != null) {
									loader.stopLoader();

									// Adds display labels by period type: 1 shows the hours, e.g.
									// 4 gives "Estancia: 4 horas"; 2 shows one night with a today
									// or tomorrow checkout when one is set; 3 shows one night with
									// checkin and checkout.
									for (Room room : response.getAvailabilityOption().getProperty().getRooms()) {
										for (ReservationPeriod reservationPeriod : room.getReservationPeriods()) {

											// Agregamos la descripcion de tiempo de estancia
											if (reservationPeriod.getType() == 1) {
												reservationPeriod.setStay("Estancia: " + reservationPeriod.getHours() + " horas");
												
											} else if (reservationPeriod.getType() == 2) {
												reservationPeriod.setStay("Estancia por una noche");
												
												if (reservationPeriod.getCheckout() != null) {
													if (reservationPeriod.isToDay()) {
														reservationPeriod.setStayDescription("Salida: Hoy " + reservationPeriod.getCheckout());
														
													} else {
														reservationPeriod.setStayDescription("Salida: Mañana " + reservationPeriod.getCheckout());
													}
												}

											} else if (reservationPeriod.getType() == 3) {
												reservationPeriod.setStay("Estancia por una noche");
												reservationPeriod.setStayDescription("Checkin: " + reservationPeriod.getCheckin() +
														" Checkout: " + reservationPeriod.getCheckout());
											}
										}
									}

									// Registered in Globals because RoomActivity receives only the
									// room and availability option ids.
									getGlobals().addAvailabilityOption(response.getAvailabilityOption());
									
									Intent roomIntent = new Intent(context, RoomActivity.class);
									roomIntent.putExtra("roomId", roomId);
									roomIntent.putExtra("availabilityOptionId", response.getAvailabilityOption().getId());
									startActivity(roomIntent);

								} else {
									dialog.show();
									loader.stopLoader();
								}
							}

							@Override
							public void onTaskException(Exception e) {
								dialog.show();
								loader.stopLoader();
							}

							@Override
							public void onCommunicationFailureException() {
								dialog.show();
								loader.stopLoader();
							}
						});
			}
			
		} else {
			this.dialog.show();
			this.loader.stopLoader();
		}
	}

	@Override
	public void onTaskException(Exception e) {
		this.loader.stopLoader();
		this.dialog.show();
	}

	@Override
	public void onCommunicationFailureException() {
		this.loader.stopLoader();
		this.dialog.show();
	}

	@Override
	public void onTick(long minutesTotal, long minutesFinished, long secondsTotal, long secondsFinished) {
		// Runs on each timer tick and once from search; a new location is stored globally, and
		// updates are removed once one is found.
		this.location = this.locationService.getBestLocation();
		
		if (this.location != null){
			this.getGlobals().setLocation(this.location);
			
			if (this.asyncTimerLocation != null && this.asyncTimerLocation.isRunning()){
				this.asyncTimerLocation.stop();
				// A fix that came late goes on as an immediate one does.
				this.search();
			}
			
			this.locationService.removeUpdates();
		}
	}

	@Override
	public void onFinish() {
		this.locationService.removeUpdates();
		this.loader.stopLoader();
		this.dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Intent home = new Intent(this, MainActivity.class);
		home.putExtra("showSplash", false);
		startActivity(home);
	}
}
