package mx.prinotor.ploutos;

import android.app.Activity;
import android.content.Context;

import mx.prinotor.ploutos.exception.InvalidParamException;
import mx.prinotor.ploutos.model.CardModel;
import mx.prinotor.ploutos.model.CredentialModel;
import mx.prinotor.ploutos.service.ConektaService;
import mx.prinotor.ploutos.service.OpenpayService;
import mx.prinotor.ploutos.service.PloutosAbstractService;
import mx.prinotor.ploutos.util.PloutosProviders;

/**
 * Entry point for tokenization. It picks one provider service from the credentials at construction
 * and forwards every token request to that service.
 */
public class PloutosManager {

    private final CredentialModel credentialModel;
    private PloutosAbstractService ploutosAbstractService;
    private final Context context;
    private final Activity activity;

    /**
     * Constructor de la clase
     *
     * @param context
     * @param activity
     * @param credentialModel
     */
    public PloutosManager(Context context, Activity activity, CredentialModel credentialModel) {
        super();
        this.context = context;
        this.activity = activity;
        this.credentialModel = credentialModel;
        // The service is chosen only here, so later changes to the credential's provider have no
        // effect on this manager.
        setUpProvider();
    }

    private void setUpProvider() {
        // A null provider id, or one matching neither Conekta nor Openpay, leaves no service
        // selected.
        if (credentialModel.getProvider() != null) {
            if (credentialModel.getProvider().equals(PloutosProviders.CONEKTA.getId())) {
                ploutosAbstractService = new ConektaService(credentialModel, context, activity);
            } else if (credentialModel.getProvider().equals(PloutosProviders.OPENPAY.getId())) {
                ploutosAbstractService = new OpenpayService(credentialModel, context, activity);
            }
        }
    }

    /**
     * Realiza la solicitud de la creación de tokens al proveedor configurado
     *
     * @param cardModel      Datos de la tarjeta de crédito a tokenizar
     * @param ploutosCallBack Callback que recibe el token o el error de la tokenización
     */
    public void createToken(CardModel cardModel, PloutosAbstractService.PloutosCallBack ploutosCallBack) throws InvalidParamException {
        // Both a null card and one rejected by isValid throw before any provider call. The
        // exception has code 2460 and the message "The param card is invalid!".
        if (cardModel == null) {
            throw new InvalidParamException("card");
        } else {
            if (!cardModel.isValid()) {
                throw new InvalidParamException("card");
            }
        }
        // Credentials of no supported provider left no service to ask.
        if (ploutosAbstractService == null) {
            throw new InvalidParamException("provider");
        }
        ploutosAbstractService.createToken(cardModel, ploutosCallBack);

    }

    /**
     * Get the device id
     *
     * @return device identifier, only for open pay
     */
    public String getDeviceId() {
        String result = "";
        // Only the Openpay service exposes a device id. With Conekta or no provider this returns
        // an empty string.
        if (ploutosAbstractService instanceof OpenpayService) {
            result = ((OpenpayService) ploutosAbstractService).getDeviceId();
        }
        return result;
    }

}
