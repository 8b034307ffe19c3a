/*
 * Tokenizes a card through the Conekta SDK and turns its JSON reply into a token id or a typed
 * PloutosException. createToken posts its work to the activity's UI thread, where it sets the API
 * version and public key from the credentials, registers a listener on a new Token and then
 * submits the mapped card. A reply with an id field goes to onCreateTokenSuccess; otherwise
 * mapToConektaError parses the error fields and exceptionHandler picks the exception from its
 * code. setUpProvider does nothing, so all configuration happens on each createToken call.
 */
package mx.prinotor.ploutos.service;

import android.app.Activity;
import android.content.Context;

import io.conekta.conektasdk.Card;
import io.conekta.conektasdk.Conekta;
import io.conekta.conektasdk.Token;

import mx.prinotor.ploutos.R;
import mx.prinotor.ploutos.exception.ExpiredCardException;
import mx.prinotor.ploutos.exception.InvalidCVVCardException;
import mx.prinotor.ploutos.exception.InvalidExpirationDateException;
import mx.prinotor.ploutos.exception.InvalidNumberCardException;
import mx.prinotor.ploutos.exception.PloutosException;
import mx.prinotor.ploutos.model.CardModel;
import mx.prinotor.ploutos.model.ConektaError;
import mx.prinotor.ploutos.model.CredentialModel;
import mx.prinotor.ploutos.model.ProviderErrorModel;
import mx.prinotor.ploutos.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ConektaService extends PloutosAbstractService {

    private final CredentialModel credentialModel;
    private Token token;


    private final Context context;

    private final Activity activity;


    public ConektaService(CredentialModel credentialModel, Context context, Activity activity) {
        super();
        this.activity = activity;
        this.credentialModel = credentialModel;
        this.context = context;
        setUpProvider();

    }

    @Override
    public void createToken(final CardModel cardModel, final PloutosAbstractService.PloutosCallBack ploutosCallBack) {

        // The Conekta setup and the token request run later on the activity's UI thread, so
        // createToken returns before any callback fires.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Configured through static Conekta calls on every request, from the current
                // credentials.
                Conekta.setApiVersion(credentialModel.getVersion());
                Conekta.setPublicKey(credentialModel.getPublicKey());
                Conekta.collectDevice(activity);
                token = new Token(activity);
                System.out.println("");
                // With a null callback no listener is registered and no request is sent.
                if (token != null && ploutosCallBack != null) {
                    token.onCreateTokenListener(new Token.CreateToken() {
                        @Override
                        public void onCreateTokenReady(JSONObject data) {
                            try {

                                // A reply carrying id is treated as success and its id string is
                                // the token; any other reply is read as an error body.
                                if (data.has("id")) {
                                    ploutosCallBack.onCreateTokenSuccess(data.getString("id"));
                                } else {
                                    ploutosCallBack.onCreateTokenError(exceptionHandler(mapToConektaError(data)));
                                }
                            } catch (Exception e) {
                                // Any failure while reading the reply or building the error is
                                // reported with that exception's message and the default code
                                // 2500.
                                ploutosCallBack.onCreateTokenError(new PloutosException(e.getMessage()));
                            }
                        }
                    });
                    // The listener is attached before create so the reply has somewhere to go;
                    // mapToCard returns null if Card construction throws.
                    token.create(mapToCard(cardModel));
                }
            }
        });
    }

    /**
     * Nothing to prepare at construction; Conekta is configured inside createToken instead.
     */
    @Override
    public void setUpProvider() {

    }


    /**
     * Maps a parsed Conekta error to a typed exception whose message comes from
     * Util.getErrorMessage. A null model yields the generic token-creation error; otherwise the
     * code string picks the subclass. For example, invalid_expiry_year gives
     * InvalidExpirationDateException with the expiration-year message, and an unknown or missing
     * code falls back to the generic error.
     */
    public PloutosException exceptionHandler(ProviderErrorModel providerErrorModel) {
        if (providerErrorModel == null) {
            return new PloutosException(Util.getErrorMessage(context, R.string.error_creating_token));
        }
        // The cast holds for models built by mapToConektaError, which stores a ConektaError
        // whenever it returns non-null.
        ConektaError conektaError = (ConektaError) providerErrorModel.getError();
        // Calling equals on the literal keeps a null code, left when the reply had no code field,
        // from throwing; such a code reaches the default branch.
        if ("invalid_cvc".equals(conektaError.getCode())) {
            return new InvalidCVVCardException(Util.getErrorMessage(context, R.string.error_invalid_cvv));
        } else if ("invalid_card".equals(conektaError.getCode())) {
            return new InvalidNumberCardException(Util.getErrorMessage(context, R.string.error_invalid_card));
        } else if ("invalid_expiry_month".equals(conektaError.getCode())) {
            return new InvalidExpirationDateException(Util.getErrorMessage(context, R.string.error_invalid_expiration_month));
        } else if ("invalid_expiry_year".equals(conektaError.getCode())) {
            return new InvalidExpirationDateException(Util.getErrorMessage(context, R.string.error_invalid_expiration_year));
        } else if ("expired_card".equals(conektaError.getCode())) {
            return new ExpiredCardException(Util.getErrorMessage(context, R.string.error_expired));
        } else if ("invalid_number".equals(conektaError.getCode())) {
            return new InvalidNumberCardException(Util.getErrorMessage(context,R.string.error_invalid_card));
        } else {
            return new PloutosException(Util.getErrorMessage(context, R.string.error_creating_token));
        }

    }

    /**
     * Mapter CardModel a Card de Conekta
     *
     * @param cardModel Datos de la Tarjeta
     * @return card del proveedor | null cuando la tarjeta es invalida
     */
    private Card mapToCard(CardModel cardModel) {
        Card card = null;
        if (cardModel == null) {
            return null;
        } else {
            // An exception from the Conekta Card constructor becomes a null return instead of
            // propagating.
            try {
                card = new Card(cardModel.getHolderName(),
                        cardModel.getCardNumber(), cardModel.getCvv2(),
                        cardModel.getExpirationMonth(), cardModel.getExpirationYear());
            } catch (Exception e) {
                return null;
            }
        }
        return card;
    }

    /**
     * Parser de un objeto JsonObject a un ConektaError.
     *
     * @param data datos JsonObject de conekta
     * @return ConektaError | Null si data es nulo.
     */
    private ProviderErrorModel<ConektaError> mapToConektaError(JSONObject data) {
        ProviderErrorModel<ConektaError> error = null;
        if (data == null) {
            return null;
        }
        // Each field is read in its own try, so a missing key leaves just that field unset. For
        // example, a reply with code and message but no param still yields a code for
        // exceptionHandler.
        ConektaError conektaError = new ConektaError();
        try {
            conektaError.setCode(data.getString("code"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            conektaError.setMessage(data.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            conektaError.setMessageToPurchaser(data.getString("message_to_purchaser"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            conektaError.setParam(data.getString("param"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            conektaError.setType(data.getString("type"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        error = new ProviderErrorModel<ConektaError>();
        error.setError(conektaError);
        return error;
    }

}
