/*
 * Resource helpers: a plain string lookup, and a loader that turns a raw properties file into a
 * CredentialListModel. loadCredentials reads the whole file first, then walks the indexed keys and
 * appends one CredentialModel per index in index order.
 */
package mx.prinotor.ploutos.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import mx.prinotor.ploutos.R;
import mx.prinotor.ploutos.model.CredentialListModel;
import mx.prinotor.ploutos.model.CredentialModel;

public class Util {

    public static String getErrorMessage(Context context, int resId) {
        return context.getString(resId);
    }

    /**
     * Reads res/raw/ploutos_credentials (Java properties): entry i holds the CredentialModel keys
     * with the suffix ".i", from 0 while a PROVIDER key is present.
     */
    public static CredentialListModel loadCredentials(Context context) {
        Properties properties = new Properties();
        InputStream inputStream = context.getResources().openRawResource(R.raw.ploutos_credentials);
        try {
            properties.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        CredentialListModel credentialList = new CredentialListModel();
        // Stops at the first missing PROVIDER index, so a gap ends the list: with PROVIDER.0 and
        // PROVIDER.2 present, only entry 0 is loaded. Other keys may be missing and then come
        // through as null.
        for (int i = 0; properties.getProperty(CredentialModel.PROVIDER + "." + i) != null; i++) {
            CredentialModel credential = new CredentialModel();
            // Integer.valueOf throws NumberFormatException when the value is not a decimal
            // integer, and the whole load then fails.
            credential.setProvider(Integer.valueOf(properties.getProperty(CredentialModel.PROVIDER + "." + i)));
            credential.setMerchantId(properties.getProperty(CredentialModel.MERCHANT_ID + "." + i));
            credential.setPublicKey(properties.getProperty(CredentialModel.PUBLIC_KEY + "." + i));
            // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing or
            // other value gives false.
            credential.setProductionMode(Boolean.valueOf(properties.getProperty(CredentialModel.PRODUCTION_MODE + "." + i)));
            credential.setVersion(properties.getProperty(CredentialModel.VERSION + "." + i));
            credentialList.getCredentials().add(credential);
        }
        return credentialList;
    }
}
