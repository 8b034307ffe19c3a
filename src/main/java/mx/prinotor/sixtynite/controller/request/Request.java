/*
 * Empty base type that every request holder here extends except AvailabilityOptionRequest.
 */
package mx.prinotor.sixtynite.controller.request;

public class Request {

    public Request() {
    }
}
