/*
 * Shows and edits the account stored in the session: its email, its saved payment methods and the
 * memberships fetched for its token. The screen is built in onPostExecute of the inner MyAccount
 * task, which reads the account from SessionManager and redraws the lists; it runs at creation and
 * again after a card is added. Changing the email first fetches a session, then registers the new
 * address, and the activity's own AsyncTaskCallback methods handle the second step's result.
 * Deleting a card and choosing a principal card both write the updated Account back through
 * SessionManager, and the field principalPaymentId mirrors which row is starred.
 */
package mx.prinotor.sixtynite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.component.CmpBottomNavigator;
import mx.prinotor.sixtynite.component.MembershipCardCmp;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.inputtext.account.InputText;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.service.GetMembershipService;
import mx.prinotor.sixtynite.service.RegisterAccountService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.MembershipsResult;
import mx.prinotor.sixtynite.service.result.RegisterAccountResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;
import mx.prinotor.sixtynite.util.dialog.DialogSuccess;

public class MyAccountActivity extends AbstractActivity implements DialogCallback, AsyncTaskCallback {

    /**
     * These aliases of this let the anonymous listeners and callbacks below pass the activity as
     * the Context, the dialog callback or the task callback.
     */
    final Context context = this;
    final DialogCallback dialogCallback = this;
    private AsyncTaskCallback asyncTaskCallback = this;

    private Dialog dialog;
    private Loader loader;

    private CmpBottomNavigator bottomNavigator;

    private InputText itEmail;
    private ImageView ivMyAccountFooter;
    private ViewGroup listPaymentMethods;
    private ViewGroup listUserMemberships;
    private View membershipsSection;
    private View llPaymentMethodsEmpty;
    private View llNewCreditCardBtn;
    private View llSaveEmail;
    private View tvCancel;

    private Account account;

    /**
     * Id of the starred row. It is set while rows are built and when a row is made principal, and
     * it stays 0 until then.
     */
    private int principalPaymentId;
    /**
     * Id of the card whose trash icon was last touched, kept here because the confirmation dialog
     * calls back onSuccess() with no arguments.
     */
    private int deletePaymentId;

    private MyAccount myAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_my_account, false);
        itEmail = (InputText) findViewById(R.id.itEmail);
        ivMyAccountFooter = (ImageView) findViewById(R.id.ivMyAccountFooter);
        listPaymentMethods = (ViewGroup) findViewById(R.id.listPaymentMethods);
        llPaymentMethodsEmpty = findViewById(R.id.llPaymentMethodsEmpty);
        llNewCreditCardBtn = findViewById(R.id.llNewCreditCardBtn);
        tvCancel = findViewById(R.id.tvCancel);
        // The save and cancel controls stay hidden until the email input enters its edit state
        // through its right-hand drawable.
        tvCancel.setVisibility(View.GONE);
        llSaveEmail = findViewById(R.id.llSaveEmail);
        llSaveEmail.setVisibility(View.GONE);
        listUserMemberships = (ViewGroup) findViewById(R.id.list_user_memberships);
        membershipsSection = findViewById(R.id.memberships_section);

        loader = new Loader(MyAccountActivity.this);

        myAccount = new MyAccount(MyAccountActivity.this);
        // The task does no background work, so this call only defers filling the screen to
        // onPostExecute on the UI thread.
        myAccount.execute("");

        bottomNavigator = (CmpBottomNavigator) findViewById(R.id.bottom_navigator);
        // Button 4 is this screen, so the switch below handles only 1 to 3, and any other value
        // does nothing.
        bottomNavigator.setSelectedButton(4);
        bottomNavigator.setOnBottomNavigatorClick(new CmpBottomNavigator.OnBottomNavigatorClick() {
            @Override
            public void onClick(View view, int selected) {
                System.out.println("Click bottomNavigator");
                Intent intent = null;
                switch (selected) {
                    case 1:
                        intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 2:
                        intent = new Intent(context, DiscoverActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                    case 3:
                        intent = new Intent(context, FavoritesActivity.class);
                        // Request code 2 is not matched by onActivityResult, which reloads only
                        // for request 1.
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                        break;
                }
            }

        });
    }

    @Override
    public void clickOnSpace(View view) {
    }

    @Override
    public void onSuccess() {

        // Only the card-delete confirmation dialog is built with this activity as its callback, so
        // OK there lands here. The other dialogs pass null or their own anonymous callback.
        deletePaymentMethod(deletePaymentId);

    }

    /**
     * Removes the card's row and its stored entry. If that card was principal, the first remaining
     * stored card is promoted through the same path a tap uses. That path persists the flags and
     * shows its own dialog before the delete-success dialog is shown.
     */
    private void deletePaymentMethod(int paymentMethodId) {

        View actualpPaymentMethodView = null;

        //Find the view of the payment method
        for (int index = 0; index < listPaymentMethods.getChildCount(); index++) {
            View paymentMethodView = listPaymentMethods.getChildAt(index);
            // Each row carries its Integer payment id as its tag, set when the list was built.
            if (paymentMethodView != null && ((Integer) paymentMethodView.getTag()).intValue() == paymentMethodId) {
                actualpPaymentMethodView = paymentMethodView;
                break;
            }
        }

        if (actualpPaymentMethodView != null) {
            listPaymentMethods.removeView(actualpPaymentMethodView);
        }

        //Verify listPaymentMethods
        if (listPaymentMethods.getChildCount() == 0) {
            llPaymentMethodsEmpty.setVisibility(View.VISIBLE);
        }

        // The field is reloaded so the stored copy, not a stale one, is edited and written back.
        account = SessionManager.getAccount(MyAccountActivity.this);
        PaymentMethod actualPaymentMethod = null;
        for (int index = 0; index < account.getPaymentMethods().size(); index++) {
            PaymentMethod paymentMethod = account.getPaymentMethods().get(index);
            if (paymentMethod.getId() == paymentMethodId) {
                actualPaymentMethod = paymentMethod;
                break;
            }
        }

        if (actualPaymentMethod != null) {
            // The flag is read before removal because the entry is no longer reachable afterwards.
            boolean isPrincipal = actualPaymentMethod.getPrincipal();
            account.getPaymentMethods().remove(actualPaymentMethod);
            SessionManager.setAccount(MyAccountActivity.this, account);

            if (isPrincipal) {
                if (!account.getPaymentMethods().isEmpty()) {
                    // Example: stored cards 7 (principal), 9 and 12. Deleting 7 leaves [9, 12], so
                    // row 9 becomes principal.
                    PaymentMethod newPrincipalPaymentMethod = account.getPaymentMethods().get(0);
                    for (int index = 0; index < listPaymentMethods.getChildCount(); index++) {
                        View paymentMethodView = listPaymentMethods.getChildAt(index);
                        if (paymentMethodView != null && ((Integer) paymentMethodView.getTag()).intValue() == newPrincipalPaymentMethod.getId().intValue()) {
                            onPaymentMethodBlockClic(paymentMethodView);
                            break;
                        }
                    }
                }
            }
            // Any deletion brings the count back under the limit, so the add button shows again.
            llNewCreditCardBtn.setVisibility(View.VISIBLE);

            dialog = new DialogSuccess(context, null);
            dialog.setTitle(this.getResources().getString(R.string.dialog_success));
            dialog.setDescription(this.getResources().getString(R.string.dialog_creditcard_delete_success));
            dialog.show();

        }


    }


    @Override
    public void onCancel() {
    }

    /**
     * Does nothing when the tapped row is already principal. Otherwise every row is drawn as
     * unstarred, including the tapped one, and then the tapped row alone is starred, which also
     * persists the choice.
     */
    public void onPaymentMethodBlockClic(View view) {

        int paymentMethodId = ((Integer) view.getTag()).intValue();

        if (paymentMethodId != principalPaymentId) {

            for (int paymentMethodIndex = 0; paymentMethodIndex < listPaymentMethods.getChildCount(); paymentMethodIndex++) {
                View paymentMethodView = listPaymentMethods.getChildAt(paymentMethodIndex);
                tooglePaymentMethodBlock(paymentMethodView, false);
            }

            tooglePaymentMethodBlock(view, true);
        }


    }

    /**
     * Only the true branch touches data. It sets the principal flag on the stored card whose id
     * matches the row's tag, clears the flag on all others, records principalPaymentId, saves the
     * account and confirms with a dialog. The false branch only changes how the row looks. Rows
     * without an ivStar are left unchanged in both branches.
     */
    private void tooglePaymentMethodBlock(View paymentMethodView, Boolean isPrincipal) {
        if (paymentMethodView != null) {
            ImageView ivStar = (ImageView) paymentMethodView.findViewById(R.id.ivStar);

            if (ivStar != null) {
                if (isPrincipal) {
                    ivStar.setBackgroundResource(R.drawable.ic_star_fill);
                    paymentMethodView.setBackgroundColor(this.getResources().getColor(R.color.property_footer));

                    account = SessionManager.getAccount(MyAccountActivity.this);
                    int paymentId = ((Integer) paymentMethodView.getTag()).intValue();
                    for (int index = 0; index < account.getPaymentMethods().size(); index++) {
                        PaymentMethod paymentMethod = account.getPaymentMethods().get(index);
                        if (paymentMethod.getId() == paymentId) {
                            paymentMethod.setPrincipal(true);
                            principalPaymentId = paymentMethod.getId();
                        } else {
                            paymentMethod.setPrincipal(false);
                        }
                    }

                    SessionManager.setAccount(MyAccountActivity.this, account);

                    dialog = new DialogSuccess(context, null);
                    dialog.setTitle(this.getResources().getString(R.string.dialog_success));
                    dialog.setDescription(this.getResources().getString(R.string.dialog_card_principal));
                    dialog.show();
                } else {
                    ivStar.setBackgroundResource(R.drawable.ic_star);
                    paymentMethodView.setBackgroundColor(this.getResources().getColor(R.color.background_front));
                }
            }
        }
    }

    /**
     * Asks for confirmation, then on OK drops the session account, returns RESULT_OK to the caller
     * and closes this screen.
     */
    public void clearAccount(View view) {

        dialog = new DialogInfo(this.context, new DialogCallback() {
            @Override
            public void onSuccess() {
                loader.startLoader();
                // The loader wraps a synchronous call and is stopped right after it.
                SessionManager.setAccount(context, null);
                loader.stopLoader();

                //Return result to the calling activity
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);

                //Activity finished
                finish();
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.setTitle(this.getResources().getString(R.string.dialog_confirm_action));
        dialog.setDescription(this.getResources().getString(R.string.dialog_account_delete));
        dialog.setLabelButtonOk(this.getResources().getString(R.string.dialog_delete));
        dialog.show();


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's name to the tracker each time it comes to the front.
        setTrackerInfo("My Account");
    }


    /**
     * View-signature overload, which the keyboard GO action bypasses by calling the no-argument
     * form.
     */
    public void saveEmail(View view) {
        saveEmail();
    }

    /**
     * Runs two service calls in a row. A session is fetched first, and its result is handed to
     * RegisterAccountService together with the typed address. The second call's outcome goes to
     * this activity's onTaskSuccess, onTaskException or onCommunicationFailureException, and every
     * path stops the loader started here.
     */
    public void saveEmail() {

        hideKeyboard();
        loader.startLoader();
        // This local copy is used only for the comparison below; the success handler writes to the
        // field account instead.
        Account account = SessionManager.getAccount(MyAccountActivity.this);

        if (Utils.isValidEmail(itEmail.getText().toString()) && !itEmail.getText().toString().trim().equals(account.getEmail())) {

            getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {

                @Override
                public void onTaskSuccess(Result result) {
                    SessionResult sessionResult = (SessionResult) result;
                    // A session error stops the chain before the register call, with the same
                    // message as a failed registration.
                    if (sessionResult.getError() == null) {

                        getServiceTaskController().execute(new RegisterAccountService(context, itEmail.getText().toString(), sessionResult.getSession() ), asyncTaskCallback);
                    } else {
                        loader.stopLoader();
                        dialog = new DialogError(context, null);
                        dialog.setTitle(getResources().getString(R.string.dialog_error));
                        dialog.setDescription(getResources().getString(R.string.register_account_error));
                        dialog.show();
                    }
                }

                @Override
                public void onTaskException(Exception e) {
                    loader.stopLoader();
                    dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(getResources().getString(R.string.register_account_error));
                    dialog.show();
                }

                @Override
                public void onCommunicationFailureException() {
                    loader.stopLoader();
                    dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(getResources().getString(R.string.connection_error));
                    dialog.show();
                }

            });

        } else {
            // Invalid or unchanged input is shown by coloring the text red, with no dialog.
            itEmail.setTextColor(getResources().getColor(R.color.red));
            loader.stopLoader();
        }

    }


    /**
     * Handles only the RegisterAccountService step, so the cast assumes that result type. On
     * success the new email goes into the field account, is persisted, and the input is reset to
     * its display state with the edit controls hidden.
     */
    @Override
    public void onTaskSuccess(Result result) {
        RegisterAccountResult registerAccountResult = (RegisterAccountResult) result;
        if (registerAccountResult.getError() == null) {
            llSaveEmail.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            account.setEmail(itEmail.getText().toString());
            SessionManager.setAccount(context, account);
            itEmail.setText(account.getEmail(), TextView.BufferType.SPANNABLE);
            itEmail.init();
            dialog = new DialogSuccess(context, null);
            dialog.setTitle(getResources().getString(R.string.dialog_success));
            dialog.setDescription(getResources().getString(R.string.dialog_email_changed));
            dialog.show();
        } else {
            dialog = new DialogError(context, null);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(getResources().getString(R.string.register_account_error));
            dialog.show();
        }
        // Stopped after either branch, ending the loader that saveEmail started.
        loader.stopLoader();
    }

    /**
     * These two handlers cover failures of the register step only; failures fetching the session
     * are handled by the anonymous callback in saveEmail.
     */
    @Override
    public void onTaskException(Exception e) {
        loader.stopLoader();
        dialog = new DialogError(this, null);
        dialog.setTitle(this.getResources().getString(R.string.dialog_error));
        dialog.setDescription(this.getResources().getString(R.string.register_account_error));
        dialog.show();
    }

    @Override
    public void onCommunicationFailureException() {
        loader.stopLoader();
        dialog = new DialogError(this, null);
        dialog.setTitle(this.getResources().getString(R.string.dialog_error));
        dialog.setDescription(this.getResources().getString(R.string.connection_error));
        dialog.show();
    }

    /**
     * Discards the edit by restoring the stored email, hiding the save and cancel controls and
     * returning the input to its cancelled state.
     */
    public void cancelEmailInput(View view) {
        hideKeyboard();

        account = SessionManager.getAccount(MyAccountActivity.this);
        if (account != null)
            itEmail.setText(account.getEmail(), TextView.BufferType.EDITABLE);

        llSaveEmail.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        itEmail.cancelState();
    }

    /**
     * The keyboard is toggled only when some view has focus, and it is tied to the email input's
     * window.
     */
    private void showKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(itEmail.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
        }

    }

    /**
     * Empty, so the back key does nothing here. The screen is left through the bottom navigator or
     * through clearAccount, which finishes it.
     */
    @Override
    public void onBackPressed() {

    }

    public void addCreditCard(View view) {

        Intent intent = new Intent(MyAccountActivity.this, AddCreditCardActivity.class);
        // Request code 1 makes onActivityResult reload the screen when the card screen returns
        // RESULT_OK.
        startActivityForResult(intent, 1);
    }

    /**
     * Loads the screen on the UI thread. doInBackground only returns true, so all reading of the
     * session and building of views happens in onPostExecute.
     */
    private class MyAccount extends AsyncTask<String, Void, Boolean> {

        private Context mContext;


        private MyAccount(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected Boolean doInBackground(String... args) {

            return true;
        }

        @Override
        protected void onPostExecute(Boolean exito) {

            itEmail.init();
            // Rows are cleared first so a reload does not duplicate cards.
            listPaymentMethods.removeAllViews();

            // With no stored account, only the memberships section is reset in the else branch.
            // The payment list stays empty, and the email and footer are not set.
            account = SessionManager.getAccount(mContext);
            if (account != null) {
                Session session = new Session();
                // Memberships are requested with just the account's stored token placed into a
                // fresh Session.
                session.setConnectionToken(account.getToken());

                getServiceTaskController().execute(new GetMembershipService(context, session), new AsyncTaskCallback() {
                    @Override
                    public void onTaskSuccess(Result result) {
                        if ( result.getError() == null) {
                            MembershipsResult membershipsResult = (MembershipsResult) result;

                            // The section is shown only for a non-empty list; an empty list, an
                            // error or a failure leaves its visibility as it was.
                            listUserMemberships.removeAllViews();
                            if ( membershipsResult.getMemberships() != null && !membershipsResult.getMemberships().isEmpty()) {
                                membershipsSection.setVisibility(View.VISIBLE);
                                for (Membership membership : membershipsResult.getMemberships()) {
                                    MembershipCardCmp membershipCardCmp = new MembershipCardCmp(context);
                                    membershipCardCmp.setMembership(membership);
                                    listUserMemberships.addView(membershipCardCmp);
                                }
                            }
                        }
                    }

                    @Override
                    public void onTaskException(Exception e) {

                    }

                    @Override
                    public void onCommunicationFailureException() {

                    }
                });

                itEmail.setText(account.getEmail(), TextView.BufferType.SPANNABLE);
                itEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // The keyboard's GO action submits the email the same way as the save
                        // button.
                        if (actionId == EditorInfo.IME_ACTION_GO) {
                            saveEmail();
                            return true;
                        }

                        return false;
                    }
                });


                //Touch on right drawable of the email input
                itEmail.setInputTextOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Only a release on the right-hand drawable is consumed.
                            // changeRightDrawable flips the input's state and returns the new one,
                            // which decides whether the save and cancel controls are shown.
                            if (itEmail.isTouchRight(event.getRawX())) {
                                int state = itEmail.changeRightDrawable();
                                if (state == itEmail.STATUS_EDIT) {
                                    llSaveEmail.setVisibility(View.VISIBLE);
                                    tvCancel.setVisibility(View.VISIBLE);
                                    showKeyboard();
                                }

                                if (state == itEmail.STATUS_CANCEL) {
                                    llSaveEmail.setVisibility(View.GONE);
                                    tvCancel.setVisibility(View.GONE);
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });

                // The footer image URL comes from a config parameter and is loaded asynchronously
                // into its ImageView.
                String footerUrl = ConfigParameter.getParameterValue(mContext.getResources(), "url_my_account_footer");
                getImgLoader().displayImage(footerUrl, "", ivMyAccountFooter);

                // The add button is shown by default and hidden once five or more cards are
                // stored.
                llNewCreditCardBtn.setVisibility(View.VISIBLE);

                //Update List of PaymentMethods
                if (!account.getPaymentMethods().isEmpty()) {

                    if (account.getPaymentMethods().size() >= 5) { //Max of 5
                        llNewCreditCardBtn.setVisibility(View.GONE);
                    }

                    llPaymentMethodsEmpty.setVisibility(View.GONE);
                    // Sorts the stored list in place using PaymentMethod's own ordering, which
                    // sets the row order on screen.
                    Collections.sort(account.getPaymentMethods());
                    LayoutInflater layoutInflater = getLayoutInflater();
                    for (int index = 0; index < account.getPaymentMethods().size(); index++) {
                        PaymentMethod paymentMethod = account.getPaymentMethods().get(index);
                        ViewGroup paymentMethodView = (ViewGroup) layoutInflater.inflate(R.layout.payment_method, null);

                        mx.prinotor.sixtynite.inputtext.payment.InputText etLastDigits = (mx.prinotor.sixtynite.inputtext.payment.InputText) paymentMethodView.findViewById(R.id.etLastDigits);
                        etLastDigits.init();
                        System.out.println("paymentMethod.getType() => " + paymentMethod.getType());

                        // Comparing from the constant's side keeps a null type from being unboxed,
                        // and a null type counts as a card, not as cash.
                        if (Integer.valueOf(mx.prinotor.sixtynite.inputtext.payment.InputText.CASH_PAYMENT).equals(paymentMethod.getType())) {
                            // Cash entries show their text as-is and get no delete listener, so
                            // they cannot be removed from this screen.
                            etLastDigits.setText(paymentMethod.getLastDigits(), TextView.BufferType.EDITABLE);
                        } else {
                            // Example: last digits "4242" display as "****4242".
                            etLastDigits.setText("****" + paymentMethod.getLastDigits(), TextView.BufferType.EDITABLE);
                            etLastDigits.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        if (((mx.prinotor.sixtynite.inputtext.payment.InputText) v).isTouchRight(event.getRawX())) {
                                            // The id is read from the input's tag at touch time,
                                            // set further down, so deleting later calls onSuccess
                                            // with the right card.
                                            deletePaymentId = ((Integer) v.getTag()).intValue();
                                            dialog = new DialogInfo(context, dialogCallback);
                                            dialog.setTitle(getResources().getString(R.string.dialog_confirm_action));
                                            dialog.setDescription(getResources().getString(R.string.dialog_creditcard_delete));
                                            dialog.setLabelButtonOk(getResources().getString(R.string.dialog_delete));
                                            dialog.show();

                                            return true;
                                        }

                                    }
                                    return false;
                                }
                            });
                        }
                        // A null type is passed as 0 to choose the icons.
                        etLastDigits.updateCompoundDrawablesAndTrash(paymentMethod.getType() == null ? 0 : paymentMethod.getType().intValue());

                        ImageView ivStar = (ImageView) paymentMethodView.findViewById(R.id.ivStar);
                        if (paymentMethod.getPrincipal()) {
                            ivStar.setBackgroundResource(R.drawable.ic_star_fill);
                            paymentMethodView.setBackgroundColor(getResources().getColor(R.color.property_footer));
                            // If more than one stored card is flagged principal, the last one
                            // drawn wins here.
                            principalPaymentId = paymentMethod.getId().intValue();
                        } else {
                            ivStar.setBackgroundResource(R.drawable.ic_star);
                            paymentMethodView.setBackgroundColor(getResources().getColor(R.color.background_front));
                        }

                        // Both tags hold the id. The input's tag serves the trash listener, and
                        // the row's tag serves deletePaymentMethod and onPaymentMethodBlockClic.
                        etLastDigits.setTag(paymentMethod.getId());
                        paymentMethodView.setTag(paymentMethod.getId());
                        listPaymentMethods.addView(paymentMethodView);
                    }
                } else {
                    llPaymentMethodsEmpty.setVisibility(View.VISIBLE);
                }

            } else {
                listUserMemberships.removeAllViews();
                membershipsSection.setVisibility(View.GONE);
            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A new task is created because an AsyncTask instance can run only once; the field
        // myAccount is left pointing at the first one.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //Reload account
            MyAccount myAccount = new MyAccount(MyAccountActivity.this);
            myAccount.execute("");
        }

    }



}
