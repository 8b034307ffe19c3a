/*
 * Receives the tokenized credit card, or an error, from PaymentClient.createToken.
 */
package mx.prinotor.sixtynite.payment;

import mx.prinotor.sixtynite.map.CreditCard;

public interface PaymentCallback {
    public void onComplete(CreditCard creditCard);
    public void onError(mx.prinotor.sixtynite.map.Error error);

}
