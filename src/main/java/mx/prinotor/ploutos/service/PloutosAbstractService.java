package mx.prinotor.ploutos.service;

import mx.prinotor.ploutos.exception.PloutosException;
import mx.prinotor.ploutos.model.CardModel;

/**
 * Contract for one payment provider. Both shown subclasses call setUpProvider from their
 * constructor. createToken returns nothing, so tokens and errors are reported only through
 * PloutosCallBack.
 */
public abstract class PloutosAbstractService {

    /**
     * Prepara el proveedor dependiendo la implementación
     */
    protected abstract void setUpProvider();

    /**
     * Creación del token para el provedor especifico
     *
     * @param cardModel       Datos de la tarjeta de crédito a tokenizar
     * @param ploutosCallBack avisos del manejo del token
     */
    public abstract void createToken(CardModel cardModel, final PloutosCallBack ploutosCallBack);

    /**
     * Object para la respuesta de la tokenización
     */
    public interface PloutosCallBack {
        /**
         * CallBack de la tokenizacion exitosa
         *
         * @param token Token identificador de la tarjeta
         */
        void onCreateTokenSuccess(String token);

        /**
         * CallBack del manejo de error de la creación del token
         *
         * @param e PloutosException esto es para el manejo de código de errores
         */
        void onCreateTokenError(PloutosException e);
    }
}
