/*
 * Declares a class with no fields or methods.
 */
package mx.prinotor.sixtynite.payment;

public class OpenPayClient {
}
