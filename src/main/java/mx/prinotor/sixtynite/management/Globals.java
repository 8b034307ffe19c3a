/*
 * Holds state in the Android Application object so that screens can share it for as long as the
 * process lives. One screen stores a value through a setter, such as a search result, the selected
 * location or a list position, and another screen reads it back later. Nothing is persisted, so
 * every value returns to its constructor default when the process restarts. Some collections are
 * created lazily and handed out live, so callers fill or clear them in place instead of replacing
 * them.
 */
package mx.prinotor.sixtynite.management;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mx.prinotor.sixtynite.controller.response.AdvertisingDto;
import mx.prinotor.sixtynite.controller.response.AvailabilityOption;
import mx.prinotor.sixtynite.location.Location;
import mx.prinotor.sixtynite.map.Amenity;
import mx.prinotor.sixtynite.map.AvailabilityResult;
import mx.prinotor.sixtynite.map.Properties;
import mx.prinotor.sixtynite.util.MemoryCache;

public class Globals extends Application {

    public static String TRACK_NAME = "UA-XXXXXXXX-X";
    private MemoryCache memoryCache;

    /**
     * Created on the first add, so lookups return null both before any option is added and for an
     * unknown id.
     */
    private HashMap<Integer, AvailabilityOption> availabilityOptions;
    private String bubblePath;
    private AdvertisingDto advertisingDto;
    /**
     * The availability results are kept in three separate slots, so storing a result in one slot
     * leaves the other two unchanged.
     */
    private AvailabilityResult resultAvailability;
    private AvailabilityResult resultAvailabilityDiscover;
    private AvailabilityResult resultAvailabilityFavorites;
    private Integer galleryPosition;
    private Integer lastListRoomPosition;
    private List<String> imagesUrl;
    private Location location;
    private Integer lastView;
    private Boolean currentLocation;
    private List<Amenity> attractionsSelected;
    private Properties properties;
    private AvailabilityOption availabilityOption;

    /**
     * Only the gallery position (0) and the current-location flag (true) get defaults. Every other
     * field stays null until it is set.
     */
    public Globals() {
        galleryPosition = 0;
        currentLocation = true;
        memoryCache = new MemoryCache("Global");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    /**
     * Returns null rather than throwing when no option has been added yet.
     */
    public AvailabilityOption getAvailabilityOption(Integer id){
        return availabilityOptions == null ? null: availabilityOptions.get(id);
    }

    /**
     * The first option stored for an id wins. A later option with the same id is ignored rather
     * than replacing it, so refreshed data for that id never lands here.
     */
    public void addAvailabilityOption(AvailabilityOption availabilityOption){
        if(availabilityOptions == null)
            availabilityOptions = new HashMap<Integer, AvailabilityOption>();
        if(!availabilityOptions.containsKey(availabilityOption.getId()))
            availabilityOptions.put(availabilityOption.getId(), availabilityOption);
    }

    public void setAdvertisingDto(AdvertisingDto advertisingDto) {
        this.advertisingDto = advertisingDto;
    }

    public void setBubblePath(String bubblePath) {
        this.bubblePath = bubblePath;
    }

    public AdvertisingDto getAdvertisingDto() {
        return advertisingDto;
    }

    public String getBubblePath() {
        return bubblePath;
    }

    public AvailabilityResult getResultAvailability() {
        return resultAvailability;
    }

    public void setResultAvailability(AvailabilityResult resultAvailability) {
        this.resultAvailability = resultAvailability;
    }

    public AvailabilityResult getResultAvailabilityDiscover() {
        return resultAvailabilityDiscover;
    }

    public void setResultAvailabilityDiscover(AvailabilityResult resultAvailabilityDiscover) {
        this.resultAvailabilityDiscover = resultAvailabilityDiscover;
    }

    public AvailabilityResult getResultAvailabilityFavorites() {
        return resultAvailabilityFavorites;
    }

    public void setResultAvailabilityFavorites(AvailabilityResult resultAvailabilityFavorites) {
        this.resultAvailabilityFavorites = resultAvailabilityFavorites;
    }

    /**
     * Returns the same list on every call, created empty the first time, so an added URL is seen
     * by every later caller.
     */
    public List<String> getImagesUrl() {
        if(imagesUrl == null)
            imagesUrl = new ArrayList<String>();
        return imagesUrl;
    }

    public Integer getGalleryPosition() {
        return galleryPosition;
    }

    public void setGalleryPosition(Integer galleryPosition) {
        this.galleryPosition = galleryPosition;
    }

    public Integer getLastListRoomPosition() {
        return lastListRoomPosition;
    }

    public void setLastListRoomPosition(Integer lastListRoomPosition) {
        this.lastListRoomPosition = lastListRoomPosition;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Integer getLastView() {
        return lastView;
    }

    public void setLastView(Integer lastView) {
        this.lastView = lastView;
    }

    public void setCurrentLocation(Boolean currentLocation) {
        this.currentLocation = currentLocation;
    }

    public Boolean getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Like the image list, this is one shared list created on first access. Selections are changed
     * by editing the returned list.
     */
    public List<Amenity> getAttractionsSelected() {
        if(attractionsSelected == null)
            attractionsSelected = new ArrayList<>();
        return attractionsSelected;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
