/*
 * Reply that carries only the common Response envelope, with no fields of its own.
 */
package mx.prinotor.sixtynite.controller.response;

public class ProviderResponse extends Response {
}
