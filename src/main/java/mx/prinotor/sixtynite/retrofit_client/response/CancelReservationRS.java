/*
 * Reply body of a cancel call that holds nothing but the inherited success flag.
 */
package mx.prinotor.sixtynite.retrofit_client.response;

import mx.prinotor.sixtynite.retrofit_client.common_library.restclient.Response;

public class CancelReservationRS extends Response {
}
