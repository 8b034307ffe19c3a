/*
 * Registers a credit card in two stages. In the background it asks the PaymentClient to turn the
 * card into a token with a fixed provider, passing itself as the PaymentCallback. On completion it
 * stamps the provider id on the card, reads the client's default device id and starts
 * RegisterCardEros to record the tokenized card with the server. Client errors go straight to the
 * OpenPayCallBack, and this task's own Boolean result reports nothing.
 */
package mx.prinotor.sixtynite.asynctask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.payment.OpenPayCallBack;
import mx.prinotor.sixtynite.payment.PaymentCallback;
import mx.prinotor.sixtynite.payment.PaymentClient;

public class RegisterCard extends AsyncTask<String, Void, Boolean>  implements PaymentCallback {

    private Activity activity;
    private Context context;
    private OpenPayCallBack openPayCallBack;
    private PaymentClient paymentClient;
    private CreditCard creditCard;
    private int provider = PaymentClient.PAYMENT_CLIENT_OPENPAY;
    private Session session;

    public RegisterCard(Context pContext, Activity activity, PaymentClient paymentClient, CreditCard creditCard, Session session, OpenPayCallBack openPayCallBack) {
        this.context = pContext;
        this.openPayCallBack = openPayCallBack;
        this.paymentClient = paymentClient;
        this.activity = activity;
        this.creditCard = creditCard;
        this.session = session;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        paymentClient.createToken(creditCard, provider, this);
        // Returns true as soon as createToken returns; the real outcome arrives later through
        // onComplete or onError.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {


    }

    @Override
    public void onComplete(CreditCard creditCard) {
        creditCard.setProviderId(provider);
        String sessionDeviceIdOpenPay = paymentClient.getDeviceCollectorDefault();
        RegisterCardEros task = new RegisterCardEros(context, creditCard, sessionDeviceIdOpenPay, session, openPayCallBack);
        task.execute( new String[]{});
    }

    @Override
    public void onError(Error error) {
        openPayCallBack.onError(error);
    }
}
