/*
 * Screen where the user types a card and saves it as a payment method. When the input control
 * reports a valid card, the confirm area appears. Confirming first opens a session through
 * SessionService; on success, RegisterCard sends the card with that session through the current
 * PaymentClient. onComplete(CreditCard) then adds the card to the stored account's payment methods
 * and shows a success dialog, and closing that dialog returns RESULT_OK. A failed session call, an
 * exception, a connection failure or a registration error stops the loader and shows an error
 * dialog.
 */
package mx.prinotor.sixtynite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.RegisterCard;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.inputtext.payment.CreditCardCallback;
import mx.prinotor.sixtynite.inputtext.payment.InputCardControl;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.payment.OpenPayCallBack;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogSuccess;

public class AddCreditCardActivity extends AbstractActivity implements CreditCardCallback, OpenPayCallBack, DialogCallback, AsyncTaskCallback {

    private Context context = this;

    private Activity activity = this;
    private Loader loader;

    private InputCardControl icPayment;
    private View llConfirm;
    private ImageView   ivMyAccountFooter;

    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_add_credit_card, false);

        this.loader = new Loader(this);

        this.ivMyAccountFooter = (ImageView)findViewById(R.id.ivMyAccountFooter);

        this.llConfirm = findViewById(R.id.llConfirm);
        this.icPayment = (InputCardControl) findViewById(R.id.icPayment);
        this.icPayment.requestFocus();

        // The footer image URL comes from the config parameter url_my_account_footer.
        String footer = ConfigParameter.getParameterValue(getResources(), "url_my_account_footer");
        getImgLoader().displayImage(footer, "", ivMyAccountFooter);

        // A valid card shows the confirm area and hides the keyboard; an invalid one hides the
        // area again, so confirming is offered only while the card passes validation.
        this.icPayment.setInputCardEventHandler(new InputCardControl.InputCardEventHandler() {
            @Override
            public void validCard(CreditCard ccard) {
                llConfirm.setVisibility(View.VISIBLE);
                hideKeyboard();
            }

            @Override
            public void invalidCard(String error) {
                llConfirm.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        setTrackerInfo("Register Payment Card");
    }

    @Override
    public void onChange(){
    }

    /**
     * Layout click on confirm. The loader started here keeps running across both the session call
     * and the card registration; the error callbacks or the two completion paths stop it.
     */
    public void saveAccount( View view) {
        loader.startLoader(getResources().getString(R.string.loading_registration));
        getServiceTaskController().execute(new SessionService(this), this);


    }

    @Override
    public void onTaskSuccess(Result result) {

        // Results that reach this callback are cast to SessionResult; a null error means a session
        // was obtained.
        SessionResult sessionResult = (SessionResult)result;
        if( sessionResult.getError() == null ) {

            CreditCard card = this.icPayment.getCreditCard();
            if( card != null) {
                Account account = SessionManager.getAccount(this);
                // The account from SessionManager must exist here, because its email is read right
                // away.
                card.setOwnerEmail(account.getEmail());
                // The owner's name is kept on the account once a membership is bought; until then
                // the email stands for it.
                card.setOwnerName(account.getName() != null ? account.getName() : account.getEmail());

                // The card is sent with the new session, and this activity receives the completion
                // and error callbacks of the registration.
                new RegisterCard(this, this.activity, getPaymentClient(), card, sessionResult.getSession(), this ).execute();
            }
        } else {
            this.loader.stopLoader();

            dialog = new DialogError(this, null);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription( getResources().getString(R.string.register_card_error) );
            dialog.show();
        }
    }

    @Override
    public void onTaskException(Exception result) {
        this.loader.stopLoader();

        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription( getResources().getString(R.string.register_card_error) );
        dialog.show();
    }

    @Override
    public void onCommunicationFailureException() {
        this.loader.stopLoader();

        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription( getResources().getString(R.string.connection_error) );
        dialog.show();
    }

    @Override
    public void onComplete() {
        hideKeyboard();
        llConfirm.setVisibility(View.VISIBLE);
    }

    @Override
    public void onComplete(CreditCard card) {

        Account account = SessionManager.getAccount(this);

        PaymentMethod pm = new PaymentMethod();

        pm.setId(card.getId());
        pm.setToken(card.getToken());
        // Keeps only the last four characters of the card number, so 4111111111111111 gives 1111;
        // the number needs at least four characters.
        pm.setLastDigits(card.getCardNumber().substring(card.getCardNumber().length()-4, card.getCardNumber().length()));
        pm.setType(this.icPayment.getPaymentCardType());
        pm.setProductionMode(card.isProductionMode());
        pm.setChargeConcept(card.getChargeConcept());
        // The first payment method on an account becomes the principal one; every later one is
        // added as non-principal.
        if( account.getPaymentMethods().size() == 0 ) {
            pm.setPrincipal(true);
        } else {
            pm.setPrincipal(false);
        }

        account.getPaymentMethods().add(pm);
        // Saved back through SessionManager so screens that read the account later see the new
        // method.
        SessionManager.setAccount(this, account);

        dialog = new DialogSuccess(this,this);
        dialog.setTitle(getResources().getString(R.string.dialog_success));
        dialog.setDescription(getResources().getString(R.string.dialog_method_payment));
        dialog.show();

        loader.stopLoader();
    }

    @Override
    public void clickOnSpace(View view){
    }

    // Implemented callback
    @Override
    public void onSuccess() {
        this.addCreditCardAndFinish();
    }

    @Override
    public void onCancel() {
        this.addCreditCardAndFinish();
    }

    /**
     * Shared by both outcomes of the success dialog, which end the screen with RESULT_OK and an
     * empty intent. The error dialogs here are created with a null callback.
     */
    private void addCreditCardAndFinish() {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onError(mx.prinotor.sixtynite.map.Error error) {
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(error.getMessage() );
        dialog.show();

        // Stopping the loader is posted to the UI thread, so it works even when this callback
        // arrives on another thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.stopLoader();
            }
        });
    }
}
