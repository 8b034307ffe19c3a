package mx.prinotor.ploutos.model;

/**
 * Holds provider credentials as nullable boxed fields. Nothing here is validated, so each service
 * reads only the fields it needs.
 */
public class CredentialModel {

    /**
     * Key names under the mx.prinotor.ploutos namespace, one for each field below.
     */
    public static final String PUBLIC_KEY = "mx.prinotor.ploutos.PUBLIC_KEY";
    public static final String MERCHANT_ID = "mx.prinotor.ploutos.MERCHANT_ID";
    public static final String PRODUCTION_MODE = "mx.prinotor.ploutos.PRODUCTION_MODE";
    public static final String PROVIDER = "mx.prinotor.ploutos.PROVIDER";
    public static final String VERSION = "mx.prinotor.ploutos.VERSION";

    /**
     * Read by both services.
     */
    private String publicKey;
    /**
     * Read only by OpenpayService, when its client is built.
     */
    private String merchantId;
    /**
     * Read only by OpenpayService. ConektaService ignores this flag.
     */
    private Boolean productionMode;
    /**
     * Compared with PloutosProviders ids using equals. A null or unmatched value selects no
     * service.
     */
    private Integer provider;
    /**
     * Read only by ConektaService, which passes it to Conekta.setApiVersion on every token
     * request.
     */
    private String version;

    /**
     * Public key para la invocación del Api del proveedor
     *
     * @return Public key para la invocación del Api del proveedor
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Set Public key para la invocación del Api del proveedor
     *
     * @param publicKey Public key para la invocación del Api del proveedor
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Versión de la Api Conekta
     *
     * @return Versión de la Api Conekta
     */

    public String getVersion() {
        return version;
    }

    /**
     * Versión de la Api Conekta
     *
     * @param version Versión de la Api Conekta
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Merchant Id de la cuenta Openpay
     *
     * @return id de la cuenta openpay
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Merchant Id de la cuenta Openpay
     *
     * @param merchantId id de la cuenta openpay
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Indicador para el modo producción
     *
     * @return true producción, false test
     */
    public Boolean getProductionMode() {
        return productionMode;
    }

    /**
     * Indicador para el modo producción
     *
     * @param productionMode true producción, false test
     */
    public void setProductionMode(Boolean productionMode) {
        this.productionMode = productionMode;
    }

    /**
     * Identificador del proveedor Openpay|Conekta
     *
     * @return Identificador del proveedor Openpay|Conekta
     */
    public Integer getProvider() {
        return provider;
    }

    /**
     * Identificador del proveedor Openpay|Conekta
     */
    public void setProvider(Integer provider) {
        this.provider = provider;
    }
}
