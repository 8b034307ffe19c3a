package mx.prinotor.sixtynite.controller.request;

/** The phone number sent to the server, as it reads it back. */
public class PhoneNumber extends mx.prinotor.sixtynite.controller.response.PhoneNumber {
}
