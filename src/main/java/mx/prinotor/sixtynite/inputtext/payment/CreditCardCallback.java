/*
 * Declares two notification methods, onChange and onComplete, for implementers to supply.
 */
package mx.prinotor.sixtynite.inputtext.payment;

public interface CreditCardCallback {
    void onComplete();
    void onChange();
}
