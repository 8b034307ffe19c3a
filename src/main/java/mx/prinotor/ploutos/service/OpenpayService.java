/*
 * Tokenizes a card through the Openpay Android SDK and converts the outcome into PloutosCallBack
 * calls. The constructor builds one Openpay client from the merchant id, public key and production
 * flag, and createToken and getDeviceId both use that client. createToken maps the CardModel to an
 * SDK Card and passes an OperationCallBack whose three branches report either the token id or a
 * PloutosException. Provider error codes become typed exceptions through exceptionHandler, while
 * communication failures keep the SDK message with the default code.
 */
package mx.prinotor.ploutos.service;

import android.app.Activity;
import android.content.Context;

import mx.prinotor.ploutos.R;
import mx.prinotor.ploutos.exception.AlreadyExistsCardException;
import mx.prinotor.ploutos.exception.DeclinedCardException;
import mx.prinotor.ploutos.exception.DeprecatedCardException;
import mx.prinotor.ploutos.exception.ExpiredCardException;
import mx.prinotor.ploutos.exception.InsufficientFundsCardException;
import mx.prinotor.ploutos.exception.InvalidCVVCardException;
import mx.prinotor.ploutos.exception.InvalidExpirationDateException;
import mx.prinotor.ploutos.exception.InvalidNumberCardException;
import mx.prinotor.ploutos.exception.InvalidParamException;
import mx.prinotor.ploutos.exception.InvalidStructureCardException;
import mx.prinotor.ploutos.exception.LostCardException;
import mx.prinotor.ploutos.exception.NoOnlineTransactionCardException;
import mx.prinotor.ploutos.exception.PloutosException;
import mx.prinotor.ploutos.exception.RequestHoldCardException;
import mx.prinotor.ploutos.exception.RequiredAuthorizationCardException;
import mx.prinotor.ploutos.exception.RestrictedCardException;
import mx.prinotor.ploutos.exception.StolenCardException;
import mx.prinotor.ploutos.exception.SuspectedFraudCardException;
import mx.prinotor.ploutos.model.CardModel;
import mx.prinotor.ploutos.model.CredentialModel;
import mx.prinotor.ploutos.util.Util;
import mx.lorneno.android.Openpay;
import mx.lorneno.android.OperationCallBack;
import mx.lorneno.android.OperationResult;
import mx.lorneno.android.exceptions.OpenpayServiceException;
import mx.lorneno.android.exceptions.ServiceUnavailableException;
import mx.lorneno.android.model.Card;
import mx.lorneno.android.model.Token;

public class OpenpayService extends PloutosAbstractService {

    private final CredentialModel credentialModel;
    /**
     * Set in setUpProvider during construction and used by every later call.
     */
    private Openpay openpay;

    private final Context context;
    private final Activity activity;

    /**
     * Constructor de la clase
     *
     * @param context         contexto
     * @param activity        activity
     * @param credentialModel credenciales
     */
    public OpenpayService(CredentialModel credentialModel, Context context, Activity activity) {
        super();
        this.context = context;
        this.activity = activity;
        this.credentialModel = credentialModel;
        // Must run after credentialModel is assigned, since setUpProvider reads it.
        setUpProvider();
    }

    @Override
    public void setUpProvider() {
        // Credentials are read once here, so later changes to credentialModel do not reach this
        // client.
        openpay = new Openpay(credentialModel.getMerchantId(),
                credentialModel.getPublicKey(),
                credentialModel.getProductionMode());
    }

    /**
     * Sets up the SDK's default device collector against the activity and returns the identifier
     * that setup yields; PloutosManager returns a non-empty value from this path and from no other
     * provider.
     */
    public String getDeviceId() {
        return openpay.getDeviceCollectorDefaultImpl().setup(activity);
    }

    @Override
    public void createToken(CardModel cardModel, final PloutosCallBack ploutosCallBack) {
        // A null card is reported through the callback instead of thrown, carrying code 2460 from
        // InvalidParamException.
        if (cardModel == null) {
            ploutosCallBack.onCreateTokenError(new InvalidParamException("cardModel"));
            return;
        }
        // The mapped card and an anonymous callback go to the client built in setUpProvider; each
        // branch forwards to ploutosCallBack.
        openpay.createToken(mapToCard(cardModel),
                new OperationCallBack<Token>() {
                    @Override
                    public void onError(OpenpayServiceException e) {
                        // Rejections carrying an Openpay error code are translated by
                        // exceptionHandler.
                        ploutosCallBack.onCreateTokenError(exceptionHandler(e));
                    }

                    @Override
                    public void onCommunicationError(ServiceUnavailableException e) {
                        // Communication failures are not translated: the SDK message is kept with
                        // the default code 2500.
                        ploutosCallBack.onCreateTokenError(new PloutosException(e.getMessage()));
                    }

                    @Override
                    public void onSuccess(OperationResult<Token> operationResult) {
                        // The token id is the only part of the result passed on.
                        ploutosCallBack.onCreateTokenSuccess(operationResult.getResult().getId());
                    }

                });
    }

    /**
     * Translates an Openpay error code into a typed exception with a localized message. For
     * example, 3003 gives InsufficientFundsCardException with code 2468, and 2006 and 2009 both
     * give InvalidCVVCardException. Code 3006 and any unlisted code give a plain PloutosException
     * with the generic token-creation message and code 2500.
     */
    public PloutosException exceptionHandler(OpenpayServiceException openpayServiceException) {
        switch (openpayServiceException.getErrorCode()) {
            case 2002:
                return new AlreadyExistsCardException(Util.getErrorMessage(context, R.string.error_already_exists));
            case 1001:
                return new InvalidStructureCardException(Util.getErrorMessage(context, R.string.error_invalid_structure_card));
            case 2004:
                return new InvalidNumberCardException(Util.getErrorMessage(context, R.string.error_invalid_card));
            case 2009:
                return new InvalidCVVCardException(Util.getErrorMessage(context, R.string.error_invalid_cvv));
            case 2006:
                return new InvalidCVVCardException(Util.getErrorMessage(context, R.string.error_invalid_cvv));
            case 2005:
                return new InvalidExpirationDateException(Util.getErrorMessage(context, R.string.error_invalid_expiration_date));
            case 3001:
                return new DeclinedCardException(Util.getErrorMessage(context, R.string.error_declined));
            case 3002:
                return new ExpiredCardException(Util.getErrorMessage(context, R.string.error_expired));
            case 3003:
                return new InsufficientFundsCardException(Util.getErrorMessage(context, R.string.error_insufficient_funds));
            case 3004:
                return new StolenCardException(Util.getErrorMessage(context, R.string.error_stolen_card));
            case 3005:
                return new SuspectedFraudCardException(Util.getErrorMessage(context, R.string.error_suspected_fraud));
            case 3006:
                return new PloutosException(Util.getErrorMessage(context, R.string.error_creating_token));
            case 3007:
                return new DeprecatedCardException(Util.getErrorMessage(context, R.string.error_deprecated_card));
            case 3008:
                return new NoOnlineTransactionCardException(Util.getErrorMessage(context, R.string.error_no_online_transaction));
            case 3009:
                return new LostCardException(Util.getErrorMessage(context, R.string.error_lost_card));
            case 3010:
                return new RestrictedCardException(Util.getErrorMessage(context, R.string.error_restricted_card));
            case 3011:
                return new RequestHoldCardException(Util.getErrorMessage(context, R.string.error_requested_hold_card));
            case 3012:
                return new RequiredAuthorizationCardException(Util.getErrorMessage(context, R.string.error_required_authorization));
            default:
                return new PloutosException(Util.getErrorMessage(context, R.string.error_creating_token));

        }
    }

    /**
     * Returns null for a null card, though createToken already rejects that case before calling.
     */
    private Card mapToCard(CardModel cardModel) {
        if (cardModel == null) {
            return null;
        }
        Card card = new Card();
        // Year and month are parsed with Integer.parseInt, so a null or non-numeric string throws
        // NumberFormatException out of createToken.
        card.expirationYear(Integer.parseInt(cardModel.getExpirationYear()));
        card.expirationMonth(Integer.parseInt(cardModel.getExpirationMonth()));
        card.cardNumber(cardModel.getCardNumber());
        card.setHolderName(cardModel.getHolderName());
        card.setCvv2(cardModel.getCvv2());
        return card;
    }


}
