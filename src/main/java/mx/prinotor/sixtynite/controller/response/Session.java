/*
 * Subtype of Connection that adds no fields or methods of its own.
 */
package mx.prinotor.sixtynite.controller.response;

public class Session
    extends Connection {
}
