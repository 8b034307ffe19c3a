/*
 * Builds ACTION_VIEW intents that open given coordinates in map apps. Candidate activities come
 * from querying the PackageManager with a geo: URI. Google Maps then gets a google.navigation:q=
 * URI, and other apps get a geo: URI with the same "latitude,longitude" text. getResolveInfos
 * narrows the activities to Google Maps and Waze packages, getIntent turns one chosen ResolveInfo
 * into a package-bound intent, and getChooserIntent wraps every matching app in one system
 * chooser.
 */
package mx.prinotor.sixtynite.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.management.Globals;

public class IntentMapsService {

    /**
     * Holds the same package name as PACKAGE_MAPS. getIntent compares against this constant, while
     * the other methods compare against PACKAGE_MAPS.
     */
    static final String GOOGLE_NAVIGATE_PACKAGE = "com.google.android.apps.maps";

    private static final String PERFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES = "geo:";
    private static final String PERFIX_DEFAULT_GOOGLE_NAVIGATE = "google.navigation:q=";

    private static final String PACKAGE_WAZE = "com.waze";
    private static final String PACKAGE_MAPS = "com.google.android.apps.maps";

    /**
     * The coordinates are strings joined as given, so latitude 19.4 and longitude -99.1 give
     * google.navigation:q=19.4,-99.1 for Google Maps and geo:19.4,-99.1 for other apps. The
     * activity query itself uses a fixed geo URI, so the list of apps does not depend on the
     * arguments.
     */
    public static Intent getChooserIntent(Context context, String latitude, String longitude){
        String coords = latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo: 19.085346,-99.15492"));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<Intent> navigationList = new ArrayList<Intent>();
        for(ResolveInfo info: appsList) {
            StringBuilder geoUri = new StringBuilder();
            if(PACKAGE_MAPS.equals(info.activityInfo.packageName)){
                geoUri.append(PERFIX_DEFAULT_GOOGLE_NAVIGATE+coords);
            } else {
                geoUri.append(PERFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES+coords);
            }
            String packageName = info.activityInfo.packageName;
            Intent mapIntent = new Intent(Intent.ACTION_VIEW);
            mapIntent.setPackage(packageName);
            mapIntent.setData(Uri.parse(geoUri.toString()));
            navigationList.add(mapIntent);
        }

        // The first intent becomes the chooser's main target and the rest go into
        // EXTRA_INITIAL_INTENTS, so each matching app appears once. At least one activity must
        // match, or remove(0) throws IndexOutOfBoundsException.
        Intent firstIntent = navigationList.remove(0);
        Parcelable[] ps = navigationList.toArray(new Parcelable[0]);

        Intent chooserIntent = Intent.createChooser(firstIntent, "Selecciona");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, ps);
        return chooserIntent;
    }


    /**
     * Only info, pm, latitude and longitude affect the result. The intent is bound to info's
     * package and returned only if that package has an activity that resolves it; otherwise the
     * method returns null.
     */
    public static Intent getIntent(Context context, ResolveInfo info, Globals globals, PackageManager pm,
                                   String source, String propertyName, String roomName,
                                   Integer availabilityOptionId, Integer roomId, String latitude, String longitude){

        String coords = latitude + "," + longitude;
        Uri targetUri;
        if(GOOGLE_NAVIGATE_PACKAGE.equals(info.activityInfo.packageName)){
            targetUri = Uri.parse(PERFIX_DEFAULT_GOOGLE_NAVIGATE+coords);
        } else {
            targetUri = Uri.parse(PERFIX_DEFAULT_NAVIGATE_LINK_BY_COORDINATES+coords);
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, targetUri);
        mapIntent.setPackage(info.activityInfo.packageName);
        if (mapIntent.resolveActivity(pm) != null) {
            return  mapIntent;
        }
        return null;
    }


    /**
     * Package names are matched with contains rather than equals, so any package whose name
     * includes either string also counts. Returns null both when nothing handles the geo URI and
     * when no matching app is left, so callers never get an empty list.
     */
    public static List<ResolveInfo> getResolveInfos(Context context, String latitude, String longitude) {
        String geoUri = "geo:"+ latitude +","+ longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(appsList != null) {
            if (!appsList.isEmpty()) {
                List<ResolveInfo> mapAppsList = new ArrayList<>();
                for (ResolveInfo info:appsList){
                    if (info.activityInfo.packageName.contains(PACKAGE_MAPS) ||
                            info.activityInfo.packageName.contains(PACKAGE_WAZE)){
                        mapAppsList.add(info);
                    }
                }
                return mapAppsList.isEmpty() ? null : mapAppsList;
            }
        }
        return null;
    }
}
