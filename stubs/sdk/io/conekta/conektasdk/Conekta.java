// Stand-in for the Conekta Android SDK io.conekta.conektasdk (no registry serves it).
// A plain billing stand-in: no server is called, so the settings are not kept and no device is collected.
package io.conekta.conektasdk;

import android.app.Activity;

public class Conekta {

    public static void setApiVersion(String apiVersion) {
    }

    public static void setPublicKey(String publicKey) {
    }

    public static void collectDevice(Activity activity) {
    }
}
