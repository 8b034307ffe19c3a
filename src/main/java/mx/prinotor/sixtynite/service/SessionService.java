/*
 * Obtains a usable connection token and returns it inside a SessionResult's Session. execute first
 * checks a token saved in the "MyConfig" preferences with the server; if none is saved or the
 * server rejects it, it logs in with the configured service user and the device's Android id,
 * saves the new token and uses that. A failed login returns the general error string instead of a
 * session.
 */
package mx.prinotor.sixtynite.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.LoginController;
import mx.prinotor.sixtynite.controller.ValidateConnectionController;
import mx.prinotor.sixtynite.controller.exception.ServerCommunicationFailureException;
import mx.prinotor.sixtynite.controller.request.LoginRequest;
import mx.prinotor.sixtynite.controller.response.Response;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.map.Error;
import mx.prinotor.sixtynite.service.result.SessionResult;

public class SessionService extends ServiceTask{

    private Context context;

    public SessionService(Context context) {
        this.context = context;
    }

    @Override
    protected Result execute() throws ServerCommunicationFailureException {
        // Allow network calls on the current thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Session sess = null;
        SessionResult result = new SessionResult();

        // The token persists across launches under the key connection_token; the empty default
        // means none has been saved yet.
        SharedPreferences pref = this.context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE); // 0 - for private mode

        String endPointWSDL = ConfigParameter.getParameterValue(context.getResources(), "wsdl_location");

        // General Flow
        // validate connection
        // if connection valid then retrieve connection and establish session
        // otherwise create one, save it and then establish session

        String connection_str = pref.getString("connection_token", "");
        Boolean isConnectionValid = false;
        // An empty token skips validation and goes straight to login.
        if(!connection_str.isEmpty()) {
            ValidateConnectionController svc = new ValidateConnectionController(endPointWSDL);
            // A rejected token is not removed here; it is replaced only when the login below
            // succeeds.
            if(svc.execute(connection_str).getSuccess()) {
                isConnectionValid = true;
                sess = new Session();
                sess.setConnectionToken(connection_str);
            }
        }

        // Comparing with Boolean.FALSE by reference works because the variable only ever holds
        // autoboxed true or false, which are the cached Boolean instances.
        if(isConnectionValid == Boolean.FALSE) {
            Log.v("MainActivity", "Connection is null ::::::");
            LoginRequest loginRequest = new LoginRequest();
            loginRequest.setUsername(ConfigParameter.getParameterValue(context.getResources(), "ws_user"));
            loginRequest.setPassword(ConfigParameter.getParameterValue(context.getResources(), "ws_password"));
            // The device's Settings.Secure ANDROID_ID is sent as the uuid.
            loginRequest.setUuid(Settings.Secure.getString(this.context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            loginRequest.setOs("Android");

            // Invoke controller
            LoginController loginController = new LoginController(endPointWSDL);

            Response response = loginController.execute(loginRequest);

            // A null error is taken as success, and the returned connection is then read without a
            // check.
            if (response.getError() == null) {
                Log.v("MainActivity", "Create Connection");
                String connectionStr = response.getConnection().getToken();
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("connection_token", connectionStr);
                // commit writes the token before returning, so it is stored before the session is
                // handed back.
                editor.commit();
                sess = new Session();
                sess.setConnectionToken(connectionStr);
            } else {
                // The server's own message is replaced by the app's general error text, and no
                // session is set.
                result.setError(new Error(context.getResources().getString(R.string.general_error)));
                return result;
            }
        }
        result.setSession(sess);
        return result;
    }

}
