/*
 * Shows properties on a Google map in one of two modes chosen by the availabilityMap intent extra,
 * which defaults to true. In list mode every Property in the Globals availability result becomes a
 * marker with a price-labelled category icon, and tapping a marker's info window opens
 * PropertyActivity through the marker-id maps. In single mode only the property matching the
 * availabilityOptionId extra is pinned, the camera fits it together with the Globals location, and
 * the user can hand its location to an external maps app picked from a dialog. onMapReady must run
 * before getMyLocation, openMaps or onMapLoaded, since those use the map, property and option-id
 * fields it sets.
 */
package mx.prinotor.sixtynite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import mx.prinotor.sixtynite.adapter.IntentAdapter;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.map.AvailabilityResult;
import mx.prinotor.sixtynite.map.ElementList;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.util.IntentMapsService;
import mx.prinotor.sixtynite.util.MenuSelectedService;

public class MapActivity extends AbstractActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapLoadedCallback, DialogInterface.OnClickListener, OnMapReadyCallback {


    private SupportMapFragment mapFragment;
    private GoogleMap map;

    /**
     * Maps marker id to availability option id in list mode and is read by onInfoWindowClick; in
     * single mode it gets the property's id instead.
     */
    private HashMap<String, Integer> markerIdentifier = new HashMap<>();
    /**
     * Maps marker id to category id and is shared with MyInfoWindowAdapter to pick each window's
     * icon.
     */
    private HashMap<String, Integer> markerIdentifierCategories = new HashMap<>();
    /**
     * Apps found by openMaps; onClick indexes into this list with the dialog position, so it must
     * not change while the dialog is open.
     */
    private List<ResolveInfo> activities;
    /**
     * Set only in single mode when the matching property is found; startIntentActivity reads its
     * name and coordinates.
     */
    private Property property;
    private Integer availabilityOptionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        if (mapFragment != null) {
            // the my-location button is looked up through the map view's internal ids (there only with Play services)
            View mapInternal = mapFragment.getView().findViewById(Integer.parseInt("1"));
            View locationButton = mapInternal == null ? null : ((View) mapInternal.getParent()).findViewById(Integer.parseInt("2"));

            if (locationButton != null && locationButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                // location button is inside of RelativeLayout
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();

                // Align it to - parent BOTTOM|LEFT
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 100);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);

                // Update margins, set to 10dp
                final int margin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        getResources().getDisplayMetrics());
                // margin is 10dp in pixels, for example 20 at density 2.0, applied to the left,
                // top and right sides.
                params.setMargins(margin, margin, margin, margin-200);
                locationButton.setLayoutParams(params);
            }
            // The map is requested only after the button has been moved; onMapReady does the rest,
            // and nothing happens when the fragment is not found.
            mapFragment.getMapAsync(this);
        }

    }

    /**
     * Only the center moves; the current zoom is kept. Before the map has a fix it does nothing.
     */
    public void getMyLocation(View view) {
        if (map.getMyLocation() == null) {
            return;
        }
        LatLng myPosition = new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude());
        float currentZoom = map.getCameraPosition().zoom;
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(myPosition, currentZoom);
        map.animateCamera(update);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        Globals globals = (Globals) this.getApplication();
        if (globals == null) {
            return;
        }

        Location location = globals.getLocation();

        if (googleMap != null) {
            this.map = googleMap;
            // Centers on the Globals location and then zooms to level 12 as two separate instant
            // camera moves.
            CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(12);
            map.moveCamera(center);
            map.moveCamera(zoom);
            map.getUiSettings().setMapToolbarEnabled(Boolean.FALSE);
            map.getUiSettings().setCompassEnabled(Boolean.FALSE);

            Intent intent = getIntent();
            // When the extra is absent the list mode is used.
            Boolean availabilityMap = intent.getBooleanExtra("availabilityMap", Boolean.TRUE);
            AvailabilityResult resultAvailability = globals.getResultAvailability();

            if (availabilityMap) {

                if (resultAvailability != null) {
                    for (ElementList elementList : resultAvailability.getProperties()) {
                        if (elementList instanceof Property) {
                            Property property = (Property) elementList;
                            // Looks up a drawable named marker_shape_ followed by the category id;
                            // getIdentifier returns 0 when no such drawable exists, and
                            // getDrawable then throws.
                            Integer id = getResources().getIdentifier(
                                    "marker_shape_" + property.getCategory().getId(), "drawable", getPackageName());
                            Drawable drawable = getResources().getDrawable(id);

                            // The price is rounded to a whole amount: 1250.00 gives "$1250" and
                            // 1250.50 gives "$1251". Distance is floored to 2 decimals, so 3.456
                            // gives "3.45 KM".
                            Marker marker = map.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromBitmap(drawTextToBitmap(this, drawable, "$" + property.getPrice().setScale(0, BigDecimal.ROUND_HALF_UP).toString())))
                                    .position(new LatLng(Double.valueOf(property.getLatitude()), Double.valueOf(property.getLongitude())))
                                    .snippet("Distancia: " + BigDecimal.valueOf(property.getDistance()).setScale(2, BigDecimal.ROUND_FLOOR).toString() + " KM")
                                    .title(property.getName()));
                            // Both maps are keyed by the id the map assigns to the marker, because
                            // that marker is all the info window callbacks receive.
                            markerIdentifierCategories.put(marker.getId(), property.getCategory().getId());
                            markerIdentifier.put(marker.getId(), property.getAvailabilityOptionId());
                        }
                    }
                    // Only when getCurrentLocation() is false does the Globals location get its
                    // own current_pin marker.
                    if (!globals.getCurrentLocation()) {
                        map.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.current_pin)))
                                .position(new LatLng(location.getLatitude(), location.getLongitude())));

                    }
                }
                // The adapter gets the category map itself, so it sees every entry added above.
                map.setInfoWindowAdapter(new MyInfoWindowAdapter(markerIdentifierCategories));
                map.setOnInfoWindowClickListener(this);

            } else {
                // Defaults to 0 when the extra is absent; openMaps and startIntentActivity reuse
                // this field.
                availabilityOptionId = intent.getIntExtra("availabilityOptionId", 0);
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // The bounds start from the Globals location, so they can be built even when no
                // property matches.
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                if (resultAvailability != null) {
                    for (ElementList elementList : resultAvailability.getProperties()) {
                        if (elementList instanceof Property) {
                            Property property = (Property) elementList;
                            // Only the first property with a matching option id is pinned; the
                            // loop breaks right after it.
                            if (property.getAvailabilityOptionId().equals(availabilityOptionId)) {
                                this.property = property;
                                Marker marker = map.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.hotel_pin))
                                        .position(new LatLng(Double.valueOf(property.getLatitude()), Double.valueOf(property.getLongitude()))));
                                markerIdentifier.put(marker.getId(), property.getId());
                                builder.include(marker.getPosition());
                                break;
                            }
                        }
                    }
                }

                // Info window clicks are switched off in this mode.
                map.setOnInfoWindowClickListener(null);
                View buttons = findViewById(R.id.footerMap);
                buttons.setVisibility(View.VISIBLE);
                DisplayMetrics metrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                LatLngBounds bounds = builder.build();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // On a 1080x1920 screen the fitted area becomes 1440 wide and 1920 minus about
                // 266.67, that is 1653, high after the casts.
                width = (int) ((float)width / 0.75f);
                height = (int) ((float)height - (400f * 0.666666666f));
                // With padding 0 the two points can sit right at the edges of that area.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 0);
                map.animateCamera(cu);
            }

            // Enabled after either mode so getMyLocation can read a position fix.
            map.setMyLocationEnabled(true);
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap; any other drawable is rendered into a new bitmap
     * sized from the text length, so 5 characters give 85x200 pixels.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int length) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(17*length, 40*length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Text is white at 14 scaled pixels, 28px at density 2.0, drawn over the marker shape.
     */
    public Bitmap drawTextToBitmap(Context context, Drawable drawable, String text) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;

        Bitmap bitmap = drawableToBitmap(drawable, text.length());
        Bitmap.Config bitmapConfig =   bitmap.getConfig();
        // A bitmap with no config is given ARGB_8888 for the copy.
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // copy with true returns a mutable bitmap, which a Canvas needs, and leaves the drawable's
        // bitmap untouched.
        bitmap = bitmap.copy(bitmapConfig, true); // original size

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE); // Text Color
        paint.setTextSize((int) (14 * scale)); // Text Size

        // center the text on the bitmap
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Both coordinates use integer division: an 85x200 bitmap with text 40 wide and 14 high
        // gives x 22 and a baseline y of 107 less 3, that is 104.
        canvas.drawText(text, (bitmap.getWidth() - textBounds.width()) / 2, (bitmap.getHeight() + textBounds.height()) / 2 - 3, paint);
        return bitmap;
    }

    public void openMaps(View view) {
        Globals globals = (Globals) getApplication();
        // Looks up the option by the id read in single mode and asks for the apps able to show its
        // property's coordinates.
        AvailabilityOption availabilityOption = globals.getAvailabilityOption(availabilityOptionId);

        activities = IntentMapsService.getResolveInfos(this,
                availabilityOption.getProperty().getLatitude(),
                availabilityOption.getProperty().getLongitude());

        if (activities != null) {
            // Exactly one app launches directly; any other count, zero included, shows the picker
            // dialog, whose selection arrives in onClick.
            if (activities.size() == 1) {
                startIntentActivity(activities.get(0));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light_Dialog));
                builder.setTitle("Selecciona...");
                builder.setAdapter
                        (
                                new IntentAdapter(getApplicationContext(), activities, getPackageManager()),
                                this
                        );
                builder.create();

                // The dialog is not shown once the activity is finishing, since its window could
                // no longer host it.
                if (!isFinishing()) {
                    builder.show();
                }
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the row position in the IntentAdapter, matching the order of activities.
        startIntentActivity(activities.get(which));
    }

    public void startIntentActivity(ResolveInfo resolveInfo){
        try {
            // The intent uses the single-mode property's name and coordinates together with
            // availabilityOptionId; a null intent starts nothing, and any exception ends the call
            // without launching.
            Intent intent = IntentMapsService.getIntent(this,
                    resolveInfo,
                    null,
                    getPackageManager(),
                    "map",
                    property.getName(),
                    "",
                    availabilityOptionId,
                    0,
                    property.getLatitude(),
                    property.getLongitude());

            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Reads the option id stored for this marker in list mode and passes it on as the only
        // extra.
        Integer availabilityOptionId = markerIdentifier.get(marker.getId());
        Intent intent = new Intent(this, PropertyActivity.class);
        intent.putExtra("availabilityOptionId", availabilityOptionId);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Only the framework's MenuBuilder has setOptionalIconsVisible, reached through
            // reflection to show icons in the overflow menu; a missing method is logged and any
            // other failure is rethrown unchecked.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")){
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch (NoSuchMethodException e) {
                    Log.e("", "onMenuOpened", e);
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuSelectedService.onOptionsItemSelected(this, item);
    }

    /**
     * Draws every list-mode info window from one inflated view that is reused and refilled for
     * each marker.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter{

        private final View myContentsView;
        private HashMap<String, Integer> markerCategoryIds = new HashMap<>();

        MyInfoWindowAdapter(HashMap<String, Integer> markerCategoryIds){
            this.markerCategoryIds = markerCategoryIds;
            myContentsView = getLayoutInflater().inflate(R.layout.info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // getInfoWindow always returns a view, so this method is not consulted.
            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {

            TextView title = ((TextView) myContentsView.findViewById(R.id.title));
            title.setText(marker.getTitle());

            // Markers added without an entry, such as the current_pin marker, give a null id here.
            Integer categoryId = markerCategoryIds.get(marker.getId());

            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
            tvSnippet.setText(marker.getSnippet());

            // category icon
            Integer id = getResources().getIdentifier(
                    "cat" + categoryId, "drawable", getPackageName());

            ImageView ivCatagoryIcon = ((ImageView)myContentsView.findViewById(R.id.llMapCategoryIcon));
            ivCatagoryIcon.setImageDrawable(getResources().getDrawable(id));
            return myContentsView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onMapLoaded() {
        Intent intent = getIntent();
        Globals globals = (Globals) getApplication();
        Location location = globals.getLocation();
        AvailabilityResult resultAvailability = globals.getResultAvailability();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds hold only the Globals location, so the animation below centres the camera on
        // it with 20 pixels of padding.
        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
        Integer availabilityOptionId = intent.getIntExtra("availabilityOptionId", 0);
        LatLngBounds bounds = builder.build();
        map.setMyLocationEnabled(true);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
        map.getCameraPosition();
    }
}
