/*
 * Callback that receives a credit card on success, or an error.
 */
package mx.prinotor.sixtynite.payment;

import mx.prinotor.sixtynite.map.CreditCard;

public interface OpenPayCallBack {

    public void onComplete(CreditCard creditCard);
    public void onError(mx.prinotor.sixtynite.map.Error error);
}
