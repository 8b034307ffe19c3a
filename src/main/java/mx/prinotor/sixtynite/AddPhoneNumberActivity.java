/*
 * Runs two server calls through the task controller, and both use a Session built in onCreate from
 * the stored account token. Registration reports to an inline callback: it either saves the number
 * at once, or keeps the requestId and reveals the code field. Validation reports to the activity's
 * own callbacks. Registration also sends its exceptions and connection failures to those
 * callbacks, so both calls share the same loader and error handling.
 */
package mx.prinotor.sixtynite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.request.PhoneNumber;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.RegisterPhoneNumberService;
import mx.prinotor.sixtynite.service.ValidatePhoneNumberCodeService;
import mx.prinotor.sixtynite.service.result.RegisterPhoneNumberResult;
import mx.prinotor.sixtynite.util.dialog.DialogError;

/**
 * Adds a phone number to the stored account: the number is registered, then, when the server asks
 * for it, the code it sent is validated. The number is then saved to account.phoneNumbers and the
 * screen answers RESULT_OK. The caller needs a stored account.
 */
public class AddPhoneNumberActivity extends AbstractActivity implements AsyncTaskCallback {

    private EditText etPhoneNumber;
    private EditText etPhoneCode;
    private View llPhoneCode;
    private Loader loader;
    private Session userSession;
    private PhoneNumber phoneNumber;
    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_add_phone_number, false);

        loader = new Loader(this);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        etPhoneCode = (EditText) findViewById(R.id.etPhoneCode);
        llPhoneCode = findViewById(R.id.llPhoneCode);

        // Phone calls authenticate with the stored account token.
        userSession = new Session();
        userSession.setConnectionToken(SessionManager.getAccount(this).getToken());
    }

    /**
     * Layout click: registers the typed number (Mexican, country code 52).
     */
    public void registerPhoneNumber(View view) {
        phoneNumber = new PhoneNumber();
        phoneNumber.setCountryCode("52");
        // Every non-digit is removed, so "(55) 1234-5678" becomes "5512345678"; an empty field
        // gives an empty number, which is still sent.
        phoneNumber.setNumber(etPhoneNumber.getText().toString().replaceAll("\\D", ""));

        loader.startLoader();
        // This inline callback handles only the registration result; exceptions and connection
        // failures are passed to the activity's handlers below.
        getServiceTaskController().execute(new RegisterPhoneNumberService(this, userSession, phoneNumber), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                loader.stopLoader();
                if (result.getError() != null) {
                    showError(result.getError().getMessage());
                } else if (((RegisterPhoneNumberResult) result).isRequiresValidation()) {
                    // requestId ties the later code validation to this registration;
                    // validatePhoneCode sends whatever value is stored here.
                    requestId = ((RegisterPhoneNumberResult) result).getRequestId();
                    llPhoneCode.setVisibility(View.VISIBLE);
                    etPhoneCode.requestFocus();
                } else {
                    savePhoneNumber();
                }
            }

            @Override
            public void onTaskException(Exception ex) {
                AddPhoneNumberActivity.this.onTaskException(ex);
            }

            @Override
            public void onCommunicationFailureException() {
                AddPhoneNumberActivity.this.onCommunicationFailureException();
            }
        });
    }

    /**
     * Layout click: validates the code the server sent for the registered number.
     */
    public void validatePhoneCode(View view) {
        // Depends on requestId and phoneNumber from the last registration; the typed code is
        // trimmed before it is sent.
        loader.startLoader();
        getServiceTaskController().execute(new ValidatePhoneNumberCodeService(this, userSession, requestId, etPhoneCode.getText().toString().trim()), this);
    }

    @Override
    public void onTaskSuccess(Result result) {
        loader.stopLoader();
        // A successful validation saves the number kept from the registration step.
        if (result.getError() != null) {
            showError(result.getError().getMessage());
        } else {
            savePhoneNumber();
        }
    }

    @Override
    public void onTaskException(Exception ex) {
        loader.stopLoader();
        showError(getResources().getString(R.string.phone_number_error));
    }

    @Override
    public void onCommunicationFailureException() {
        loader.stopLoader();
        showError(getResources().getString(R.string.connection_error));
    }

    /**
     * Appends the number to the stored account, saves the account and closes with RESULT_OK; a
     * number already in the list is added again.
     */
    private void savePhoneNumber() {
        Account account = SessionManager.getAccount(this);
        account.getPhoneNumbers().add(phoneNumber);
        SessionManager.setAccount(this, account);

        setResult(RESULT_OK);
        finish();
    }

    private void showError(String message) {
        // Uses the inherited dialog field, and the dialog gets a null callback.
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(message);
        dialog.show();
    }
}
