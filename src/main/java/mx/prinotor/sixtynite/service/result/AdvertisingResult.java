/*
 * Result subclass carrying a list of advertising entries.
 */
package mx.prinotor.sixtynite.service.result;

import java.util.ArrayList;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.AdvertisingDto;

public class AdvertisingResult extends Result{

    private List<AdvertisingDto> advertisingList;

    /**
     * Stores an empty ArrayList whenever the field is null, so this never returns null, even after
     * setAdvertisingList(null).
     */
    public List<AdvertisingDto> getAdvertisingList() {
        if(advertisingList == null){
            advertisingList = new ArrayList<>();
        }
        return advertisingList;
    }

    public void setAdvertisingList(List<AdvertisingDto> advertisingList) {
        this.advertisingList = advertisingList;
    }




}
