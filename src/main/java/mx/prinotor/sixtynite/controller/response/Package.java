package mx.prinotor.sixtynite.controller.response;

/** An element of AvailabilityResponse.packages; nothing reads its content. */
public class Package {
}
