/*
 * Tracks the device's position and decides which point searches are centred on. Three modes pick
 * that point: the newest device fix, a point given directly, or a place the Geocoder resolves.
 * getBestLocation reads the mode and fix state that the setters and the update listener change.
 * Geocoder lookups run off the main thread, and their results come back through deliver on the UI
 * thread. requestUpdates and removeUpdates mark the span in which the listener receives fixes.
 */
package mx.prinotor.sixtynite.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mx.prinotor.sixtynite.management.Globals;
import mx.prinotor.sixtynite.map.Properties;
import mx.prinotor.sixtynite.map.Property;
import mx.prinotor.sixtynite.toolbar.SearchResult;
import mx.prinotor.sixtynite.toolbar.SearchResultAdapter;

/**
 * The device's fix (GPS and network providers of LocationManager) and the point a search is made
 * around: the device itself, a point picked on the map, or a place found by name through the
 * Geocoder. A place's id is its address text, which the Geocoder resolves back to coordinates.
 */
public class LocationService {

    private static final int MODE_CURRENT = 0;
    private static final int MODE_LAT_LONG = 1;
    private static final int MODE_PLACE = 2;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private Activity activity;
    private LocationManager locationManager;
    private Geocoder geocoder;
    /**
     * The newest fix the listener received; it is kept across calls and compared with the
     * providers' last known fixes.
     */
    private android.location.Location lastUpdate;
    /**
     * Starts in device mode, which matches the flag the constructor writes to Globals.
     */
    private int mode = MODE_CURRENT;
    /**
     * The search point outside MODE_CURRENT; null while a place is still being resolved.
     */
    private Double searchLat;
    /**
     * setSearchPoint always sets it together with searchLat, so it is non-null whenever searchLat
     * is.
     */
    private Double searchLong;
    private Properties properties;
    /**
     * The newest text given to displayPredictiveResults, used to discard geocoder answers that
     * arrive late.
     */
    private String lastInput;

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
            lastUpdate = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationService(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(activity, Locale.getDefault());
        ((Globals) activity.getApplication()).setCurrentLocation(true);
    }

    public boolean checkPermissionOfGPS() {
        // Checks only fine location, so a grant of coarse location alone gives false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes to the activity's onRequestPermissionsResult with request code 8.
     */
    public void requestPermissionOfGPS() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 8);
    }

    public boolean isActiveGPS() {
        // The network provider alone also counts as active.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * latitude/longitude are the search point and currentLat/currentLong the device's newest fix
     * (0 when there is none). Null while there is no point to search around yet.
     */
    public Location getBestLocation() {
        // Starts from the listener's fix, then takes any last known provider fix with a strictly
        // later timestamp. Example: a listener fix at time 1000, a GPS fix at 900 and a network
        // fix at 1200 give the network fix.
        android.location.Location fix = lastUpdate;
        try {
            for (String provider : PROVIDERS) {
                android.location.Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (fix == null || known.getTime() > fix.getTime()))
                    fix = known;
            }
        } catch (SecurityException e) {
            // No location permission: only a search point can be given.
        }

        Location location = new Location();
        // currentLat and currentLong stay 0 when there is no fix at all.
        if (fix != null) {
            location.setCurrentLat(fix.getLatitude());
            location.setCurrentLong(fix.getLongitude());
        }
        if (mode == MODE_CURRENT) {
            // Device mode needs a fix, because the fix itself is the search point.
            if (fix == null)
                return null;
            location.setLatitude(fix.getLatitude());
            location.setLongitude(fix.getLongitude());
        } else {
            // The other modes don't need a fix; without one, the current pair just stays at 0.
            if (searchLat == null)
                return null;
            location.setLatitude(searchLat);
            location.setLongitude(searchLong);
        }
        return location;
    }

    public void requestUpdates() {
        try {
            for (String provider : PROVIDERS) {
                // A minimum time and distance of zero ask for every update. Disabled providers are
                // skipped, so a provider enabled later needs another call.
                if (locationManager.isProviderEnabled(provider))
                    locationManager.requestLocationUpdates(provider, 0, 0, listener);
            }
        } catch (SecurityException e) {
            // Without permission no update comes, and the caller's wait ends in its location error.
        }
    }

    public void removeUpdates() {
        // Unregisters the listener from every provider it was given to; lastUpdate is kept.
        locationManager.removeUpdates(listener);
    }

    /**
     * Searches around the device again. True when the mode changed, so the caller reloads.
     */
    public boolean setCurrentLocationMode() {
        // Comparing before overwriting is what lets a repeated call report no change. The Globals
        // flag is written again even when nothing changed.
        boolean changed = mode != MODE_CURRENT;
        mode = MODE_CURRENT;
        ((Globals) activity.getApplication()).setCurrentLocation(true);
        return changed;
    }

    public void setLatLongMode(double latitude, double longitude) {
        setSearchPoint(MODE_LAT_LONG, latitude, longitude);
    }

    /**
     * Searches around the place whose address text displayPredictiveResults gave as its id. Until
     * the Geocoder answers, getBestLocation gives null; a place it can't find goes back to the
     * device's location.
     */
    public void setPlaceLocationMode(String placeId) {
        // The null coordinates clear the point, so callers get no old location while the lookup
        // runs.
        setSearchPoint(MODE_PLACE, null, null);
        // Only the first match is used, so just one result is asked for.
        findPlaces(placeId, 1, new OnPlacesFound() {
            @Override
            public void onPlaces(List<Address> places) {
                // The value that setCurrentLocationMode returns is ignored here.
                if (places.isEmpty())
                    setCurrentLocationMode();
                else
                    setSearchPoint(MODE_PLACE, places.get(0).getLatitude(), places.get(0).getLongitude());
            }
        });
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Fills the list with the properties whose name holds the input, then with the places the
     * Geocoder finds for it (each group under its header). Places for an input already replaced
     * by a newer one are dropped.
     */
    public void displayPredictiveResults(final String input, final ArrayList<SearchResult> list, final SearchResultAdapter adapter) {
        // Recorded before any lookup starts, so that the answer for an older input can be
        // recognised.
        lastInput = input;
        if (properties != null) {
            // Property matches are appended and shown at once. The list is not cleared here, so
            // the caller decides what it starts with.
            List<SearchResult> matches = new ArrayList<SearchResult>();
            for (Property property : properties.getListProperties()) {
                // A case-insensitive substring match; properties without a name are skipped.
                if (property.getName() != null && property.getName().toLowerCase().contains(input.toLowerCase()))
                    matches.add(new SearchResult(String.valueOf(property.getId()), property.getName(), SearchResult.PROPERTY_TYPE));
            }
            if (!matches.isEmpty()) {
                // The header is added only when there is at least one match.
                list.add(new SearchResult("", "", SearchResult.PROPERTY_HEADER));
                list.addAll(matches);
                adapter.notifyDataSetChanged();
            }
        }
        findPlaces(input, 5, new OnPlacesFound() {
            @Override
            public void onPlaces(List<Address> places) {
                // Example: typing "ca" and then "can" sets lastInput to "can", so a late answer
                // for "ca" is dropped.
                if (!input.equals(lastInput) || places.isEmpty())
                    return;
                list.add(new SearchResult("", "", SearchResult.LOCATION_HEADER));
                for (Address place : places) {
                    // The first address line, or the feature name when the address has no lines,
                    // is both the id and the label, so setPlaceLocationMode can geocode the same
                    // text back.
                    String text = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : place.getFeatureName();
                    list.add(new SearchResult(text, text, SearchResult.LOCATION_TYPE));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every mode other than device mode goes through here, so the Globals flag is false whenever
     * mode is not MODE_CURRENT.
     */
    private void setSearchPoint(int mode, Double latitude, Double longitude) {
        this.mode = mode;
        this.searchLat = latitude;
        this.searchLong = longitude;
        ((Globals) activity.getApplication()).setCurrentLocation(false);
    }

    /**
     * From API 33 the Geocoder answers through a listener; before it, its blocking call runs on a
     * worker thread. Either way the places (none on error) reach the callback on the main thread.
     */
    private void findPlaces(final String name, final int max, final OnPlacesFound callback) {
        // Both branches return at once; the results arrive later through deliver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(callback, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    // An error becomes an empty list, so callers only need to test for emptiness.
                    deliver(callback, new ArrayList<Address>());
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Address> addresses = null;
                    try {
                        addresses = geocoder.getFromLocationName(name, max);
                    } catch (IOException e) {
                        // No network or no geocoder: no places.
                    }
                    deliver(callback, addresses == null ? new ArrayList<Address>() : addresses);
                }
            }).start();
        }
    }

    private void deliver(final OnPlacesFound callback, final List<Address> places) {
        // Posting to the UI thread lets callbacks update the adapter, which has to happen on that
        // thread, and keeps every mode change from a lookup on that one thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onPlaces(places);
            }
        });
    }

    /**
     * Receives the places of one lookup on the UI thread.
     */
    private interface OnPlacesFound {
        void onPlaces(List<Address> places);
    }
}
