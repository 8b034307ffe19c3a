/*
 * Sends a tokenized card to the server in the background and reports the outcome on the UI thread
 * through an OpenPayCallBack. doInBackground builds a RegisterCardRequest from the card token,
 * provider id, device id and the stored account's token. On a successful response it copies the
 * server's card id into the CreditCard. onPostExecute then hands that card to onComplete, or
 * builds an Error with a fixed code and a localized message.
 */
package mx.prinotor.sixtynite.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.RegisterCardController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.RegisterCardRequest;
import mx.prinotor.sixtynite.controller.response.Connection;
import mx.prinotor.sixtynite.controller.response.RegisterCardResponse;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.payment.OpenPayCallBack;

public class RegisterCardEros extends AsyncTask<String, Void, Boolean> {
    public static int PROVIDER_OPENPAY = 1;
    public static int PROVIDER_CONEKTA = 2;

    private Context context;
    private OpenPayCallBack openPayCallBack;
    private Session session;
    private CreditCard creditCard;
    private String sessionDeviceId;

    public RegisterCardEros(Context context, CreditCard creditCard, String sessionDeviceId, Session session, OpenPayCallBack openPayCallBack) {
        this.context = context;
        this.creditCard = creditCard;
        this.openPayCallBack = openPayCallBack;
        this.sessionDeviceId = sessionDeviceId;
        this.session = session;
    }

    @Override
    protected Boolean doInBackground(String... string) {
        // The service address is the config parameter named wsdl_location in the app resources.
        String wsdlLocation = ConfigParameter.getParameterValue(context.getResources(),
                "wsdl_location");
        Connection connection = new Connection();
        RegisterCardController controller = new RegisterCardController(wsdlLocation);
        // getAccount must return an account here, since its token is read without a check.
        Account account = SessionManager.getAccount(context);
        RegisterCardRequest request = new RegisterCardRequest();
        request.setCardToken(creditCard.getToken());
        connection.setToken(account.getToken());
        request.setConnection(connection);
        request.setProviderId(creditCard.getProviderId());
        request.setSessionDeviceId(sessionDeviceId);
        RegisterCardResponse response = null;
        // A communication failure is only printed; response stays null, which the check below
        // counts as failure.
        try {
            response = controller.execute(request);
        } catch (ServerCommunicationFailureException e) {
            e.printStackTrace();
        }
        // Failure covers both a missing response and a false success flag; only success writes the
        // server's card id into creditCard.
        if(response != null && response.getSuccess()){
            creditCard.setId(response.getPaymentCard().getId());
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        if(isSuccess){
            openPayCallBack.onComplete(creditCard);
        }else{
            // Every failure maps to the same code and the register_card_error string, so the cause
            // is not passed on.
            Error error = new Error();
            error.setCode("EROS ERROR");
            error.setMessage(context.getResources().getString(R.string.register_card_error));
            openPayCallBack.onError(error);
        }
    }
}
