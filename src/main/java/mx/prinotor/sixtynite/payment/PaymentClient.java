/*
 * Turns a CreditCard into a payment-provider token through PloutosManager and reports the outcome
 * to a PaymentCallback. Each createToken call reloads the stored credentials, picks an entry by
 * client code, builds a fresh manager into the shared field, maps the card to a CardModel and
 * starts the token request. getDeviceCollectorDefault also replaces that field, with a manager
 * built from the first credential entry, so the field holds whichever manager was made last.
 */
package mx.prinotor.sixtynite.payment;

import android.app.Activity;
import android.content.Context;

import mx.prinotor.ploutos.PloutosManager;
import mx.prinotor.ploutos.exception.InvalidParamException;
import mx.prinotor.ploutos.exception.PloutosException;
import mx.prinotor.ploutos.model.CardModel;
import mx.prinotor.ploutos.service.PloutosAbstractService;
import mx.prinotor.ploutos.util.Util;
import mx.prinotor.sixtynite.map.CreditCard;

public class PaymentClient{
    /**
     * Client codes map to positions in the credential list: 1 selects index 0 and 2 selects index
     * 1.
     */
    public static int PAYMENT_CLIENT_OPENPAY = 1;
    public static int PAYMENT_CLIENT_CONEKTA = 2;

    private PloutosManager ploutosManager;
    private Activity activity;
    private Context context;

    public PaymentClient(boolean isProductionMode, Activity activity, Context context){
        this.activity = activity;
        this.context = context;
    }

    public void createToken(CreditCard creditCard, int client,
                            final PaymentCallback paymentCallback){
        // credentials are stored in client order: OpenPay first, Conekta second
        if (client == PAYMENT_CLIENT_OPENPAY) {
            ploutosManager = new PloutosManager(context, activity, Util.loadCredentials(context).getCredentials().get(0));
        } else if (client == PAYMENT_CLIENT_CONEKTA) {
            ploutosManager = new PloutosManager(context, activity, Util.loadCredentials(context).getCredentials().get(1));
        }

        try {
            // Invalid card data surfaces as a thrown InvalidParamException, handled below;
            // provider failures arrive in onCreateTokenError instead.
            ploutosManager.createToken(mapToCardModel(creditCard), new PloutosAbstractService.PloutosCallBack() {
                @Override
                public void onCreateTokenSuccess(String token) {
                    // Writes the token into the caller's own CreditCard, which is then handed back
                    // through the callback.
                    creditCard.setToken(token);

                    paymentCallback.onComplete(creditCard);
                }

                @Override
                public void onCreateTokenError(PloutosException e) {
                    paymentCallback.onError(new mx.prinotor.sixtynite.map.Error(e.getMessage()));
                }
            });
        } catch (InvalidParamException e) {
            paymentCallback.onError(new mx.prinotor.sixtynite.map.Error(e.getMessage()));
        }
    }

    public String getDeviceCollectorDefault(){
        ploutosManager = new PloutosManager(context, activity, Util.loadCredentials(context).getCredentials().get(0));
        return ploutosManager.getDeviceId();
    }

    private CardModel mapToCardModel(CreditCard creditCard){
        CardModel cardModel = new CardModel();
        cardModel.setCardNumber(creditCard.getCardNumber());
        cardModel.setCvv2(creditCard.getCvv2());
        cardModel.setExpirationMonth(creditCard.getExpirationMonth());
        cardModel.setExpirationYear(creditCard.getExpirationYear());
        // The card's owner name becomes the holder name; the token is not copied.
        cardModel.setHolderName(creditCard.getOwnerName());
        return cardModel;
    }
}
