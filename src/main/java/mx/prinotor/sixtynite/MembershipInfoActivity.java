/*
 * Android screen where a user pays a membership, either with a card or in cash, after entering an
 * owner name and email. onCreate builds a card tab and a cash tab from content factories, and each
 * resume checks the session and stored account, opening PremiumActivity if a membership already
 * exists. payMembership gets a session and, with no stored account, registers one and calls itself
 * again. A card payment then charges either a newly registered card or the selected saved card. A
 * cash payment goes through AddPhoneNumberActivity and continues in onActivityResult. The views
 * bound by the card tab and the paymentTypeSelected field are shared state between these paths.
 */
package mx.prinotor.sixtynite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.google.gson.Gson;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.RegisterCard;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.config.ConfigParameter;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentCardRequest;
import mx.prinotor.sixtynite.controller.request.MembershipPaymentStoreRequest;
import mx.prinotor.sixtynite.controller.response.PhoneNumber;
import mx.prinotor.sixtynite.inputtext.payment.InputCardControl;
import mx.prinotor.sixtynite.inputtext.payment.InputText;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.Session;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.CreditCard;
import mx.prinotor.sixtynite.map.PaymentMethod;
import mx.prinotor.sixtynite.payment.OpenPayCallBack;
import mx.prinotor.sixtynite.payment.PaymentClient;
import mx.prinotor.sixtynite.service.EventManager;
import mx.prinotor.sixtynite.service.GetMembershipService;
import mx.prinotor.sixtynite.service.PayMembershipWithCardService;
import mx.prinotor.sixtynite.service.RegisterAccountService;
import mx.prinotor.sixtynite.service.RequestMembershipPaymentStoreService;
import mx.prinotor.sixtynite.service.SessionService;
import mx.prinotor.sixtynite.service.result.MembershipPaymentResult;
import mx.prinotor.sixtynite.service.result.MembershipPaymentStoreResult;
import mx.prinotor.sixtynite.service.result.MembershipsResult;
import mx.prinotor.sixtynite.service.result.RegisterAccountResult;
import mx.prinotor.sixtynite.service.result.SessionResult;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

/**
 * The dialog field and the getters for the service controller, image loader, payment client and
 * analytics loggers used below are not declared here, so they come from AbstractActivity.
 */
public class MembershipInfoActivity extends AbstractActivity {

    private Loader loader;
    private Session session;
    private EditText etMembershipOwnerName;
    private EditText etMembershipOwnerEmail;

    private View membershipPaymentCash;

    private TabHost tabHost;
    /**
     * Both alias this, so anonymous listeners and callbacks can pass the screen without writing
     * MembershipInfoActivity.this.
     */
    private Activity activity = this;
    private Context context = this;
    private ImageView ivMyAccountFooter;
    /**
     * This field and the card-tab fields below are bound only in
     * CardTabContentFactory.createTabContent, so they stay null until the card tab content has
     * been built.
     */
    private View membershipPaymentCard;
    private View llAddCreditCard;
    private View llAddExistCreditCard;
    private View llPaymentMethods;
    private ViewGroup listPaymentMethods;
    private InputCardControl icPayment;
    private CheckBox acceptTerm;
    private CheckBox rememberCard;

    /**
     * The two PAYMENT_METHOD values are passed to payMembership and choose between the card branch
     * and the cash branch.
     */
    public static final int PAYMENT_METHOD_CARD = 0;
    public static final int PAYMENT_METHOD_CASH = 1;
    /**
     * These are the values of paymentTypeSelected: 0 charges the row selected in the saved-card
     * list, 1 charges the card typed into the form.
     */
    public static final int PAYMENT_TYPE_REGISTERED = 0;
    public static final int PAYMENT_TYPE_NEW_REGISTER = 1;
    /**
     * An int field starts at 0, which equals PAYMENT_TYPE_REGISTERED, until drawPaymentMethods or
     * tooglePaymentMethod sets it.
     */
    private int paymentTypeSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_membership_info, false, true);

        loader = new Loader(this);

        // The card tab is added first, so it becomes the current tab and its content factory runs
        // here, binding the card fields before any click can reach them.
        initTabs();

        // The loader stays visible until a callback in checkMembership stops it, since onResume
        // follows onCreate.
        loader.startLoader();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Membership Payment");

        // This runs on every resume, so coming back from another screen rechecks the session and
        // membership.
        checkMembership();
    }


    /**
     * Check if it will have to redirect to PremiumActivity screen
     */
    private void checkMembership() {
        // First fetches a session; with a stored account it then asks the server for the account's
        // memberships. Both the stored membership field and a non-empty server list lead to
        // PremiumActivity.
        getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                // A session error only removes the loader and leaves the payment form usable.
                if (result.getError() != null) {
                    loader.stopLoader();
                } else {
                    SessionResult sessionResult = (SessionResult) result;
                    // The field is replaced again by payMembership before any payment, which
                    // fetches its own session.
                    session = sessionResult.getSession();

                    Account account = SessionManager.getAccount(context);

                    // Without a stored account there is nothing to check, so the form stays open.
                    if (account != null) {
                        // redirect if the account already has a membership
                        if (account.getMembership() != null) {
                            // Starting the activity does not end this method, so the membership
                            // query below is still sent.
                            Intent intent = new Intent(context, PremiumActivity.class);
                            startActivity(intent);
                        }

                        // This local variable shadows the session field and carries only the
                        // stored account token for the authenticated membership query.
                        Session session = new Session();
                        session.setConnectionToken(account.getToken());

                        getServiceTaskController().execute(new GetMembershipService(context, session),  new AsyncTaskCallback() {
                            @Override
                            public void onTaskSuccess(Result result) {
                                MembershipsResult membershipsResult = (MembershipsResult) result;
                                // A null result counts as having no membership, so only a
                                // non-empty list redirects.
                                if (membershipsResult != null && !membershipsResult.getMemberships().isEmpty()) {
                                    Intent intent = new Intent(context, PremiumActivity.class);
                                    startActivity(intent);
                                }

                                // The loader is removed whether or not the screen redirected.
                                loader.stopLoader();
                            }

                            @Override
                            public void onTaskException(Exception ex) {
                                loader.stopLoader();
                            }

                            @Override
                            public void onCommunicationFailureException() {
                                loader.stopLoader();
                            }
                        });

                    } else {
                        loader.stopLoader();
                    }
                }
            }

            @Override
            public void onTaskException(Exception ex) {
                // Task failures and communication failures during this check show no dialog; the
                // form just becomes usable.
                loader.stopLoader();
            }

            @Override
            public void onCommunicationFailureException() {
                loader.stopLoader();
            }
        });
    }


    /**
     * Init tabs
     *
     */
    private void initTabs() {
        // setup() must run before tabs are added, because the TabHost is looked up from the layout
        // rather than created by a TabActivity.
        tabHost = (TabHost) findViewById(R.id.tabPaymentType);
        tabHost.setup();

        // The translated label is also the tab tag, which onTabChanged compares against to know
        // which tab became active.
        setupTab(getResources().getString(R.string.tab_payment_method_type_creditcard), R.mipmap.ic_card_gray, new CardTabContentFactory());
        setupTab(getResources().getString(R.string.tab_payment_method_type_cash), R.mipmap.ic_cash, new CashWarrantyTabContentFactory());

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tag) {
                System.out.println("onTabChanged => " + tag);

                // The comparison is by reference against a freshly read resource string, and each
                // branch swaps which icon is gray.
                if (getResources().getString(R.string.tab_payment_method_type_cash) == tag) {
                    updateTabIcon(0, R.mipmap.ic_cash);
                    updateTabIcon(1, R.mipmap.ic_card_gray);
                } else if (getResources().getString(R.string.tab_payment_method_type_creditcard) == tag) {
                    updateTabIcon(0, R.mipmap.ic_cash_gray);
                    updateTabIcon(1, R.mipmap.ic_card);
                }
            }
        });

        etMembershipOwnerEmail = (EditText) findViewById(R.id.memebership_owner_email);
        // Any edit turns the email text black again, clearing the red set on focus loss or by
        // isInputValid.
        etMembershipOwnerEmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                etMembershipOwnerEmail.setTextColor(getResources().getColor(R.color.black));
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etMembershipOwnerEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validation runs only when the field loses focus, so the text is not marked red
                // while the user is still typing.
                if (hasFocus == false) {
                    if (!Utils.isValidEmail(etMembershipOwnerEmail.getText().toString())) {
                        etMembershipOwnerEmail.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            }
        });


        // With a stored account the email is filled in and locked, so the email sent in payment
        // requests matches the stored account.
        Account account = SessionManager.getAccount(context);
        if (account != null) {
            etMembershipOwnerEmail.setText(account.getEmail());
            etMembershipOwnerEmail.setEnabled(false);
        }

        etMembershipOwnerName = (EditText) findViewById(R.id.memebership_owner_name);
        // The name field takes the initial focus because the email may already be filled in and
        // locked.
        etMembershipOwnerName.requestFocus();
    }

    /**
     * The label string is used both as the tab tag and as the indicator text, which is why the
     * change listener can match tags against labels.
     */
    private void setupTab(final String tag, final int resource, TabHost.TabContentFactory tabContentFactory) {
        View tabView = createTabView(tabHost.getContext(), tag, resource);

        TabHost.TabSpec newTabSpec = tabHost.newTabSpec(tag);
        newTabSpec.setIndicator(tabView);
        newTabSpec.setContent(tabContentFactory);

        tabHost.addTab(newTabSpec);
    }

    private View createTabView(final Context context, final String tag, final int resource) {
        // It is inflated without a parent, because TabHost attaches the indicator view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.membership_tabs_bg, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(tag);

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // first. A 42 px text size gives a 42 by 42 icon.
        Drawable img = context.getResources().getDrawable(resource);
        img.setBounds(0, 0, (int) tv.getTextSize(), (int) tv.getTextSize());
        tv.setCompoundDrawables(img, null, null, null);
        return view;
    }

    /**
     * Replaces the icon of the tab indicator at the given index, sized to the text the same way
     * createTabView does.
     */
    private void updateTabIcon(final int index, final int id) {
        View view = tabHost.getTabWidget().getChildTabViewAt(index);

        // getChildTabViewAt returns null for an index with no tab, and that case is skipped.
        if (view != null) {
            TextView tv = (TextView) view.findViewById(R.id.tabsText);

            Drawable img = getResources().getDrawable(id);
            img.setBounds(0, 0, (int) tv.getTextSize(), (int) tv.getTextSize());
            tv.setCompoundDrawables(img, null, null, null);
        }
    }

    /**
     * Builds the cash tab content when TabHost first shows that tab. Its button needs only a valid
     * name and email; there is no terms check or confirmation dialog as in the card tab.
     */
    private class CashWarrantyTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String string) {
            View tabContentView = getLayoutInflater().inflate(R.layout.tab_content_membership_cash, null);

            membershipPaymentCash = (ViewGroup) tabContentView.findViewById(R.id.membershipPaymentCash);
            membershipPaymentCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isInputValid shows its own error dialog, so a failed check just ends the
                    // click.
                    if (isInputValid()) {
                        payMembership(PAYMENT_METHOD_CASH);
                    }
                }
            });

            return tabContentView;
        }
    };

    /**
     * Builds the card tab content. It binds the shared card fields, draws the saved payment
     * methods, loads the footer image and wires the pay button.
     */
    private class CardTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String string) {
            View tabContentView = getLayoutInflater().inflate(R.layout.tab_content_membership_card, null);

            ivMyAccountFooter = (ImageView) tabContentView.findViewById(R.id.ivMyAccountFooter);

            llPaymentMethods = tabContentView.findViewById(R.id.llPaymentMethods);
            llAddCreditCard = tabContentView.findViewById(R.id.llAddCreditCard);
            listPaymentMethods = (ViewGroup) tabContentView.findViewById(R.id.listPaymentMethods);
            membershipPaymentCard = (ViewGroup) tabContentView.findViewById(R.id.membershipPaymentCard);
            icPayment = (InputCardControl) tabContentView.findViewById(R.id.icPayment);
            acceptTerm = (CheckBox) tabContentView.findViewById(R.id.acceptTerm);

            rememberCard = (CheckBox) tabContentView.findViewById(R.id.rememberCard);

            llAddExistCreditCard = tabContentView.findViewById(R.id.llAddExistCreditCard);

            // drawPaymentMethods uses the list and layout fields bound just above, so it must run
            // after them.
            Account account = SessionManager.getAccount(context);

            drawPaymentMethods(account);

            // The footer image address comes from a configuration parameter rather than from the
            // layout.
            String urlMyAccountFooter = ConfigParameter.getParameterValue(getResources(), "url_my_account_footer");
            getImgLoader().displayImage(urlMyAccountFooter, "", ivMyAccountFooter);

            membershipPaymentCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: owner name and email, then the card typed into the
                    // form (a saved card needs none), then the terms box. Payment starts only when
                    // the user confirms in the final dialog.
                    if (isInputValid()) {
                        // A saved card needs no form data. Otherwise the form card must pass
                        // isCreditCardValid, and the null check runs first so it cannot throw.
                        if (paymentTypeSelected != PAYMENT_TYPE_REGISTERED && (icPayment == null || icPayment.isCreditCardValid() == false)) {
                            dialog = new DialogError(context, null);
                            dialog.setTitle(getResources().getString(R.string.membership_payment_error));
                            dialog.setDescription(getResources().getString(R.string.membership_payment_card_error));
                            dialog.show();

                            icPayment.requestFocus();

                            return;
                        }

                        // The terms checkbox is checked only after the card, so the user sees one
                        // problem at a time.
                        if (acceptTerm.isChecked() == false) {
                            dialog = new DialogInfo(context, null);
                            dialog.setTitle(getResources().getString(R.string.terms_and_conditions));
                            dialog.setDescription(getResources().getString(R.string.membership_payment_card_terms));
                            dialog.show();
                            return;
                        }

                        // Payment starts only from onSuccess; cancelling the confirmation leaves
                        // everything unchanged.
                        dialog = new DialogInfo(context, new DialogCallback() {
                            @Override
                            public void onSuccess() {

                                payMembership(PAYMENT_METHOD_CARD);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.setTitle(getResources().getString(R.string.dialog_confirm_action));
                        dialog.setDescription(getResources().getString(R.string.membership_payment_confirm));
                        dialog.setLabelButtonOk(getResources().getString(R.string.payment_confirm));
                        dialog.enableCancelButton();
                        dialog.show();
                    }
                }
            });

            return tabContentView;
        }
    };


    /**
     * Event for OnClick for add payment method
     */
    public void tooglePaymentMethod(View view) {
        // Switches between the saved-card list and the new-card form, and sets paymentTypeSelected
        // so the pay button and payMembership know which card to use.
        if (llPaymentMethods.getVisibility() == View.VISIBLE) {
            paymentTypeSelected = PAYMENT_TYPE_NEW_REGISTER;

            llPaymentMethods.setVisibility(View.GONE);
            llAddCreditCard.setVisibility(View.VISIBLE);
        } else {
            paymentTypeSelected = PAYMENT_TYPE_REGISTERED;

            llPaymentMethods.setVisibility(View.VISIBLE);
            llAddCreditCard.setVisibility(View.GONE);
        }
    }


    private void drawPaymentMethods(Account account) {
        // If account giving have more than one payment method, will show list of payment methods, otherwise directly to form register payment method
        LayoutInflater inflater = getLayoutInflater();

        // The list appears only with two or more stored methods. An account holding a cash method
        // and one card has a size of 2 and gets a one-row list; an account with a single stored
        // method gets the form.
        if (account != null && !account.getPaymentMethods().isEmpty() && account.getPaymentMethods().size() > 1) {
            PaymentMethod principalPaymentMethod = account.getPrincipalPaymentMethod();
            // True when the principal method is cash. The first card row drawn then takes the
            // selected look instead, since cash has no row.
            Boolean correctPaymentMethodSelected = (principalPaymentMethod != null && Integer.valueOf(InputText.CASH_PAYMENT).equals(principalPaymentMethod.getType())) ? true : false;

            for (int i = 0; i < account.getPaymentMethods().size(); i++) {
                PaymentMethod paymentMethod = account.getPaymentMethods().get(i);

                // Cash methods get no row, so the list holds only cards.
                if (Integer.valueOf(InputText.CASH_PAYMENT).equals(paymentMethod.getType()) == false) {
                    // Set on each card row, so drawing even one card row makes the saved-card list
                    // the active payment source.
                    paymentTypeSelected = PAYMENT_TYPE_REGISTERED;

                    ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.payment_payment_method, null);
                    InputText etLastDigits = (InputText) vg.findViewById(R.id.etLastDigits);
                    etLastDigits.init();
                    // Only the stored last digits are shown, behind a fixed mask.
                    etLastDigits.setText("****" + paymentMethod.getLastDigits(), TextView.BufferType.EDITABLE);
                    // A method with no type is drawn as type 0.
                    etLastDigits.updateCompoundDrawablesAndType(paymentMethod.getType() == null ? 0 : paymentMethod.getType().intValue());

                    // The tag holds the payment method id. payMembership reads it back with an
                    // Integer cast to know which card to charge.
                    vg.setTag(paymentMethod.getId());

                    // The principal card is shown as selected; if the principal payment method is cash,
                    // the first card in the list is shown as selected instead
                    View llSelected = vg.findViewById(R.id.llSelected);
                    // Both the selected background and the unselected icon tint use the membership
                    // color.
                    llSelected.setBackgroundColor(getResources().getColor(R.color.membership_color));

                    View llUnSelected = vg.findViewById(R.id.llUnSelected);
                    ImageView llUnSelectedIcon = (ImageView) llUnSelected.findViewById(R.id.llUnSelectedIcon);
                    ImageViewCompat.setImageTintList(llUnSelectedIcon, ColorStateList.valueOf(getResources().getColor(R.color.membership_color)));

                    // The principal card is marked as selected. For example, with cash as
                    // principal and cards A and B, only A gets the selected look, because the flag
                    // is cleared right after.
                    if (paymentMethod.getPrincipal() || correctPaymentMethodSelected) {
                        llSelected.setVisibility(View.VISIBLE);
                        llUnSelected.setVisibility(View.GONE);

                        // Clearing the flag keeps later rows unselected unless they are themselves
                        // the principal.
                        correctPaymentMethodSelected = false;
                    } else {
                        llSelected.setVisibility(View.GONE);
                        llUnSelected.setVisibility(View.VISIBLE);
                    }

                    vg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPaymentMethodBlockClic(v);
                        }
                    });

                    listPaymentMethods.addView(vg);
                }
            }
            llPaymentMethods.setVisibility(View.VISIBLE);
            llAddCreditCard.setVisibility(View.GONE);
        } else {
            // The single-method or no-account case goes straight to the new-card form and hides
            // the way back to the saved-card list.
            paymentTypeSelected = PAYMENT_TYPE_NEW_REGISTER;

            llAddExistCreditCard.setVisibility(View.GONE);

            llPaymentMethods.setVisibility(View.GONE);
            llAddCreditCard.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Event for capture click on payment method block
     */
    public void onPaymentMethodBlockClic(View view) {
        // Every row is deselected first and then the clicked one is selected, so exactly one row
        // shows llSelected. payMembership relies on this to find the card to charge.
        for (int i = 0; i < listPaymentMethods.getChildCount(); i++) {
            tooglePaymentMethodBlock(listPaymentMethods.getChildAt(i), false);
        }

        tooglePaymentMethodBlock(view, true);
    }


    /**
     * Method for select/unselect payment method block
     *
     * @param state true to selected, otherwise unselected
     */
    private void tooglePaymentMethodBlock(View view, Boolean state) {
        // A null view is ignored. Otherwise the row shows exactly one of its two state layouts.
        if (view != null) {
            View llSelected = view.findViewById(R.id.llSelected);
            View llUnSelected = view.findViewById(R.id.llUnSelected);

            if (state) {
                llSelected.setVisibility(View.VISIBLE);
                llUnSelected.setVisibility(View.GONE);
            } else {
                llSelected.setVisibility(View.GONE);
                llUnSelected.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * On general Task Exception
     *
     */
    private void onGeneralTaskException() {
        // Shared failure path for payment callbacks: it removes the loader and shows a generic
        // membership error.
        loader.stopLoader();

        dialog = new DialogError(context, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.membership_create_error));
        dialog.show();

    }


    /**
     * On General Communication Failure Exception
     *
     */
    private void onGeneralCommunicationFailureException() {
        // Same as above, but for communication failures, with the connection error text.
        loader.stopLoader();

        dialog = new DialogError(context, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.connection_error));
        dialog.show();
    }


    /**
     * Checks the name (trimmed, so blanks fail) and then the email. The first failure focuses its
     * field, shows one dialog and returns false.
     */
    private boolean isInputValid() {
        if (etMembershipOwnerName.getText().toString().trim().isEmpty()) {
            etMembershipOwnerName.requestFocus();

            dialog = new DialogError(context, null);
            dialog.setTitle(getResources().getString(R.string.membership_payment_error));
            dialog.setDescription(getResources().getString(R.string.membership_payment_name_error));
            dialog.show();
            return false;
        } else if (!Utils.isValidEmail(etMembershipOwnerEmail.getText().toString())) {
            etMembershipOwnerEmail.setTextColor(getResources().getColor(R.color.red));
            etMembershipOwnerEmail.requestFocus();

            dialog = new DialogError(context, null);
            dialog.setTitle(getResources().getString(R.string.membership_payment_error));
            dialog.setDescription(getResources().getString(R.string.membership_payment_email_error));
            dialog.show();
            return false;
        }

        return true;
    }


    /**
     * Create the account if needed and pay the membership
     */
    private void payMembership(final int paymentMethod) {
        // Shows the processing loader, which each success or failure branch below is meant to
        // remove.
        loader.startLoader(context.getResources().getString(R.string.loading_processing));

        // A fresh session is fetched on every attempt, and its token is used to register a new
        // account.
        getServiceTaskController().execute(new SessionService(this), new AsyncTaskCallback() {
            @Override
            public void onTaskSuccess(Result result) {
                SessionResult sessionResult = (SessionResult) result;

                // A session error is shown with the server's own message rather than a fixed
                // string.
                if (sessionResult.getError() != null) {
                    loader.stopLoader();

                    dialog = new DialogError(context, null);
                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                    dialog.setDescription(sessionResult.getError().getMessage());
                    dialog.show();
                } else {
                    session = sessionResult.getSession();

                    Account account = SessionManager.getAccount(context);

                    // With no stored account, one is registered for the entered email. This call
                    // then runs again and takes the account branch.
                    if (account == null) {
                        getServiceTaskController().execute(new RegisterAccountService(context, etMembershipOwnerEmail.getText().toString(), sessionResult.getSession()), new AsyncTaskCallback() {
                            @Override
                            public void onTaskSuccess(Result result) {
                                RegisterAccountResult registerAccountResult = (RegisterAccountResult) result;
                                if (registerAccountResult.getError() == null) {
                                    Account account = new Account();
                                    account.setEmail(registerAccountResult.getEmail());
                                    account.setToken(registerAccountResult.getSession().getToken());

                                    // The cash method is built from a JSON configuration parameter
                                    // and added to every newly registered account.
                                    String paymentConfigParameter = ConfigParameter.getParameterValue(getResources(), "cash_payment_method");
                                    Gson gson = new Gson();
                                    PaymentMethod cashPaymentMethod  = gson.fromJson(paymentConfigParameter, PaymentMethod.class);

                                    // It becomes principal only when the new account holds no
                                    // other payment method.
                                    if (account.getPaymentMethods().size() == 0) {
                                        cashPaymentMethod.setPrincipal(true);
                                    } else {
                                        cashPaymentMethod.setPrincipal(false);
                                    }

                                    account.getPaymentMethods().add(cashPaymentMethod);

                                    // The account must be stored before the recursive call, so
                                    // that the second pass finds it and takes the payment branch.
                                    SessionManager.setAccount(context, account);

                                    // Firebase - Facebook events
                                    EventManager.signUp(getmFirebaseAnalytics(), getAppEventsLogger(), "email");

                                    // The loader is removed here because the recursive call starts
                                    // it again.
                                    loader.stopLoader();

                                    payMembership(paymentMethod);
                                } else {
                                    loader.stopLoader();

                                    dialog = new DialogError(context, null);
                                    dialog.setTitle(getResources().getString(R.string.dialog_error));
                                    dialog.setDescription(getResources().getString(R.string.register_account_error));
                                    dialog.show();
                                }
                            }

                            @Override
                            public void onTaskException(Exception ex) {
                                loader.stopLoader();

                                dialog = new DialogError(context, null);
                                dialog.setTitle(getResources().getString(R.string.dialog_error));
                                dialog.setDescription(getResources().getString(R.string.membership_create_error));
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
                        // paymentTypeSelected says whether a card typed into the form or the
                        // selected saved card is charged.
                        if (paymentMethod == PAYMENT_METHOD_CARD) {
                            // This reads the same field that the pay button checked, so a form
                            // card was already validated there.
                            if (paymentTypeSelected != PAYMENT_TYPE_REGISTERED) {
                                // The form card is stamped with the entered owner email and name
                                // before it is registered with the payment provider.
                                CreditCard creditCard = icPayment.getCreditCard();
                                creditCard.setOwnerEmail(etMembershipOwnerEmail.getText().toString());
                                creditCard.setOwnerName(etMembershipOwnerName.getText().toString());

                                // RegisterCard registers the card with the payment client first.
                                // The membership charge runs only in onComplete, using the card id
                                // returned by that registration.
                                new RegisterCard(context, activity, getPaymentClient(), creditCard, session, new OpenPayCallBack() {
                                    public void onComplete(CreditCard creditCard) {
                                        Account account = SessionManager.getAccount(context);

                                        PaymentMethod paymentMethod = new PaymentMethod();
                                        paymentMethod.setId(creditCard.getId());
                                        paymentMethod.setToken(creditCard.getToken());
                                        // The last four characters of the card number are kept:
                                        // for example, a number ending in 4242 stores "4242". The
                                        // number must be at least four characters long.
                                        paymentMethod.setLastDigits(creditCard.getCardNumber().substring(creditCard.getCardNumber().length() - 4, creditCard.getCardNumber().length()));
                                        paymentMethod.setProductionMode(creditCard.isProductionMode());
                                        paymentMethod.setChargeConcept(creditCard.getChargeConcept());

                                        // The card is principal only if the account has no stored
                                        // method yet.
                                        if (account.getPaymentMethods().size() == 0) {
                                            paymentMethod.setPrincipal(true);
                                        } else {
                                            paymentMethod.setPrincipal(false);
                                        }

                                        paymentMethod.setType(icPayment.getPaymentCardType());

                                        // The card is saved to the account only when "remember" is
                                        // checked; the payment below uses it either way.
                                        if (rememberCard.isChecked()) {
                                            account.getPaymentMethods().add(paymentMethod);
                                            SessionManager.setAccount(context, account);
                                        }

                                        // The charge is authorised with the stored account token,
                                        // not with the session fetched above.
                                        Session session = new Session();
                                        session.setConnectionToken(account.getToken());

                                        MembershipPaymentCardRequest requestBody = new MembershipPaymentCardRequest();
                                        // The provider card id from registration identifies the
                                        // card to charge, together with the typed owner name and
                                        // email.
                                        requestBody.setCardId(creditCard.getId());
                                        requestBody.setCustomerEmail(creditCard.getOwnerEmail());
                                        requestBody.setCustomerName(etMembershipOwnerName.getText().toString());
                                        requestBody.setMembershipType(1);
                                        requestBody.setProviderId(PaymentClient.PAYMENT_CLIENT_OPENPAY);
                                        // The payment client's device collector value goes with
                                        // the request as the session device id.
                                        requestBody.setSessionDeviceId(getPaymentClient().getDeviceCollectorDefault());

                                        getServiceTaskController().execute(new PayMembershipWithCardService(context, session, requestBody), new AsyncTaskCallback() {
                                            @Override
                                            public void onTaskSuccess(Result result) {
                                                // An error inside a successful task response takes
                                                // the same path as a task exception.
                                                if (result.getError() != null) {
                                                    onGeneralTaskException();
                                                } else {
                                                    MembershipPaymentResult membershipPaymentResult = (MembershipPaymentResult) result;

                                                    // The stored account is reloaded, so the card
                                                    // possibly added above is kept when the membership
                                                    // and name are saved.
                                                    Account account = SessionManager.getAccount(context);
                                                    account.setMembership(membershipPaymentResult.getResponse().getMembership());
                                                    account.setName(etMembershipOwnerName.getText().toString());

                                                    SessionManager.setAccount(context, account);

                                                    // Firebase - Facebook events
                                                    EventManager.addMembershipCheckout(getmFirebaseAnalytics(), getAppEventsLogger(), membershipPaymentResult.getResponse().getMembership(), 369.0d);

                                                    // Only status id 1 opens MembershipCardTPActivity;
                                                    // any other status leaves the user here with the
                                                    // loader removed.
                                                    if (membershipPaymentResult.getResponse().getStatus().getId() == 1) {
                                                        Intent intent = new Intent(MembershipInfoActivity.this, MembershipCardTPActivity.class);
                                                        startActivity(intent);
                                                    }
                                                }

                                                loader.stopLoader();
                                            }

                                            @Override
                                            public void onTaskException(Exception ex) {
                                                onGeneralTaskException();
                                            }

                                            @Override
                                            public void onCommunicationFailureException() {
                                                onGeneralCommunicationFailureException();
                                            }
                                        });
                                    }

                                    // A failure to register the card takes the general error path,
                                    // so no charge is attempted.
                                    public void onError(mx.prinotor.sixtynite.map.Error error) {
                                        onGeneralTaskException();
                                    }
                                }).execute();
                            } else {
                                // With the saved-card list active, the card of the selected row
                                // (its tag is the card id) is charged. With no row selected the
                                // loader stops and the user is asked for the card's data.
                                Integer cardId = null;
                                // The loop scans every row and keeps the last one whose selected
                                // layout is visible; onPaymentMethodBlockClic keeps that to one
                                // row.
                                for (int i = 0; i < listPaymentMethods.getChildCount(); i++) {
                                    View row = listPaymentMethods.getChildAt(i);
                                    if (row.findViewById(R.id.llSelected).getVisibility() == View.VISIBLE) {
                                        // The cast relies on drawPaymentMethods having stored the
                                        // payment method id as an Integer tag.
                                        cardId = (Integer) row.getTag();
                                    }
                                }

                                // A saved card is charged with the same request fields as a new
                                // card, except that the email comes from the form.
                                if (cardId != null) {
                                    Session session = new Session();
                                    session.setConnectionToken(account.getToken());

                                    MembershipPaymentCardRequest requestBody = new MembershipPaymentCardRequest();
                                    requestBody.setCardId(cardId);
                                    requestBody.setCustomerEmail(etMembershipOwnerEmail.getText().toString());
                                    requestBody.setCustomerName(etMembershipOwnerName.getText().toString());
                                    requestBody.setMembershipType(1);
                                    requestBody.setProviderId(PaymentClient.PAYMENT_CLIENT_OPENPAY);
                                    requestBody.setSessionDeviceId(getPaymentClient().getDeviceCollectorDefault());

                                    getServiceTaskController().execute(new PayMembershipWithCardService(context, session, requestBody), new AsyncTaskCallback() {
                                        @Override
                                        public void onTaskSuccess(Result result) {
                                            if (result.getError() != null) {
                                                onGeneralTaskException();
                                            } else {
                                                MembershipPaymentResult membershipPaymentResult = (MembershipPaymentResult) result;

                                                Account account = SessionManager.getAccount(context);
                                                account.setMembership(membershipPaymentResult.getResponse().getMembership());
                                                account.setName(etMembershipOwnerName.getText().toString());

                                                SessionManager.setAccount(context, account);

                                                // Firebase - Facebook events
                                                EventManager.addMembershipCheckout(getmFirebaseAnalytics(), getAppEventsLogger(), membershipPaymentResult.getResponse().getMembership(), 369.0d);

                                                if (membershipPaymentResult.getResponse().getStatus().getId() == 1) {
                                                    Intent intent = new Intent(MembershipInfoActivity.this, MembershipCardTPActivity.class);
                                                    startActivity(intent);
                                                }
                                            }

                                            loader.stopLoader();
                                        }

                                        @Override
                                        public void onTaskException(Exception ex) {
                                            onGeneralTaskException();
                                        }

                                        @Override
                                        public void onCommunicationFailureException() {
                                            onGeneralCommunicationFailureException();
                                        }
                                    });
                                } else {
                                    // With no row selected, the loader is removed and the card
                                    // error is shown instead of charging.
                                    loader.stopLoader();
                                    dialog = new DialogError(context, null);
                                    dialog.setTitle(getResources().getString(R.string.membership_payment_error));
                                    dialog.setDescription(getResources().getString(R.string.membership_payment_card_error));
                                    dialog.show();
                                }
                            }
                        } else {

                            // The cash path continues only after a phone number is added. Request
                            // code 100 is the one onActivityResult matches, and the loader stays
                            // up in the meantime.
                            Intent intent = new Intent(context, AddPhoneNumberActivity.class);
                            startActivityForResult(intent, 100);
                        }
                    }
                }
            }

            @Override
            public void onTaskException(Exception ex) {
                onGeneralTaskException();
            }


            @Override
            public void onCommunicationFailureException() {
                onGeneralCommunicationFailureException();
            }
        });
    }


    /**
     * Result from activity AddPhoneNumber
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes the cash payment after AddPhoneNumberActivity returns.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // Only an OK result continues the cash payment.
            if (resultCode == RESULT_OK) {
                Account account = SessionManager.getAccount(context);
                // The phone number is read from the stored account, so AddPhoneNumberActivity must
                // have saved it there; with no number, no request is sent.
                if (!account.getPhoneNumbers().isEmpty()) {
                    Session session = new Session();
                    session.setConnectionToken(account.getToken());

                    MembershipPaymentStoreRequest requestBody = new MembershipPaymentStoreRequest();
                    requestBody.setCustomerEmail(etMembershipOwnerEmail.getText().toString());
                    requestBody.setCustomerName(etMembershipOwnerName.getText().toString());
                    requestBody.setMembershipType(1);
                    // The first stored phone number goes with the store-payment request.
                    requestBody.setPhoneNumber(account.getPhoneNumbers().get(0));

                    getServiceTaskController().execute(new RequestMembershipPaymentStoreService(context, session, requestBody), new AsyncTaskCallback() {
                        @Override
                        public void onTaskSuccess(Result result) {
                            if (result.getError() != null) {
                                onGeneralTaskException();
                            } else {
                                Account account = SessionManager.getAccount(context);
                                // The entered name is saved to the account only after the store
                                // request succeeds.
                                account.setName(etMembershipOwnerName.getText().toString());
                                SessionManager.setAccount(context, account);

                                MembershipPaymentStoreResult membershipPaymentStoreResult = (MembershipPaymentStoreResult) result;

                                Intent intent = new Intent(MembershipInfoActivity.this, MembershipStoreTPActivity.class);
                                // The whole result is passed as JSON in an extra, so
                                // MembershipStoreTPActivity has to parse it back with the same
                                // class.
                                intent.putExtra("paymentStoreResult", new Gson().toJson(membershipPaymentStoreResult));
                                startActivity(intent);
                            }

                            loader.stopLoader();
                        }

                        @Override
                        public void onTaskException(Exception ex) {
                            onGeneralTaskException();
                        }

                        @Override
                        public void onCommunicationFailureException() {
                            onGeneralCommunicationFailureException();
                        }
                    });
                }
            } else {
                // Back from the phone screen without a number: the screen is usable again.
                loader.stopLoader();
            }
        }
    }
}
