/*
 * Callback contract: onComplete takes no arguments, and onError receives an Error object.
 */
package mx.prinotor.sixtynite.controller;

public interface RestClientCallBack {
    void onComplete();
    void onError(mx.prinotor.sixtynite.map.Error error);
}
