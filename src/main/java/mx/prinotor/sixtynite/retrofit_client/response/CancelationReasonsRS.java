/*
 * Reply body carrying a version number and a list of cancellation reasons next to the inherited
 * success flag.
 */
package mx.prinotor.sixtynite.retrofit_client.response;

import java.util.List;

import mx.prinotor.sixtynite.controller.response.CancelationReasons;
import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.Response;

public class CancelationReasonsRS extends Response {
    private Integer version;
    private List<CancelationReasons> cancellationReasons;

    public Integer getVersion() {
        return version;
    }

    /**
     * Returns the field as it is, so the list can be null; nothing creates it lazily.
     */
    public List<CancelationReasons> getCancellationReasons() {
        return cancellationReasons;
    }
}
