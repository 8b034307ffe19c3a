/*
 * Shows the store-payment instructions after a membership purchase: a barcode and reference for
 * each payment provider, the greeting, the membership code and an optional phone number. onCreate
 * parses the paymentStoreResult JSON extra with Gson and finds the views. onResume calls loadInfo
 * each time, and loadInfo leaves through onBackPressed when the account, result, response,
 * membership or provider references are missing, before it touches any view.
 */
package mx.prinotor.sixtynite;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import mx.prinotor.sixtynite.controller.response.MembershipPaymentStoreResponse;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.result.MembershipPaymentStoreResult;
import mx.prinotor.sixtynite.util.Utils;

public class MembershipStoreTPActivity extends AbstractActivity {

    /**
     * Null when the intent has no paymentStoreResult extra or it is empty.
     */
    private MembershipPaymentStoreResult result;
    /**
     * Provider ids are compared with equals against these boxed values, so the numeric value
     * decides the match.
     */
    private static final Integer PROVIDER_OPENPAY = 1;
    private static final Integer PROVIDER_CONEKTA = 3;
    private TextView membershipPaymentCongrat;
    private View oxxoPay;
    private View payNet;
    private ImageView paynetBarcode;
    private ImageView oxxopayBarcode;
    private TextView membershipCode;
    private EditText oxxopayReference;
    private TextView paynetReference;
    private TextView tvPhoneNumber;
    private View vPhoneNumberInfo;
    private Loader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_membership_store_tp, false, true);
        loader = new Loader(this);

        Intent intent = getIntent();
        String resultJson = intent.getStringExtra("paymentStoreResult");

        if(resultJson != null && !resultJson.isEmpty()) {
            result = new Gson().fromJson(resultJson, MembershipPaymentStoreResult.class);
        }

        membershipPaymentCongrat = (TextView) findViewById(R.id.membership_payment_congrat);
        oxxoPay = findViewById(R.id.payment_oxxopay);
        payNet = findViewById(R.id.payment_paynet);
        oxxopayReference = (EditText) findViewById(R.id.oxxopay_reference);
        paynetBarcode = (ImageView) findViewById(R.id.paynet_barcode);
        oxxopayBarcode = (ImageView) findViewById(R.id.oxxopay_barcode);
        paynetReference = (TextView) findViewById(R.id.paynet_reference);
        membershipCode = (TextView) findViewById(R.id.membership_code);

        this.vPhoneNumberInfo = findViewById(R.id.vPhoneNumberInfo);
        // The phone section stays hidden until loadInfo finds a phone number in the response.
        vPhoneNumberInfo.setVisibility(View.GONE);
        this.tvPhoneNumber = (TextView) findViewById(R.id.tvPhoneNumber);


    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Membership Confirmation");
        // loadInfo runs on every resume. After the first run the "##" placeholder is gone, so
        // later runs leave the greeting unchanged.
        loadInfo();
    }

    private void loadInfo() {
        Account account = SessionManager.getAccount(this);
        Boolean providerSelected = false;

        // The checks run in this order so that the getters used later never meet a null. Each
        // failure backs out and returns.
        if(account == null || result == null) {
            this.onBackPressed();
            return;
        }

        if(result.getResponse() == null || result.getResponse().getMembership() == null) {
            this.onBackPressed();
            return;
        }

        if(result.getResponse().getProviderReferences() == null ||
                result.getResponse().getProviderReferences().getReferences().isEmpty()) {
            this.onBackPressed();
            return;
        }

        if(account.getName() != null && !account.getName().isEmpty()) {
            membershipPaymentCongrat.setText(membershipPaymentCongrat.getText().toString().replace("##", account.getName()));
        } else {
            membershipPaymentCongrat.setText(membershipPaymentCongrat.getText().toString().replace(" ##", ""));
        }

        // Both panels start hidden. After the loop, payNet is made visible when an Openpay
        // reference was seen; oxxoPay shows with a Conekta reference.
        oxxoPay.setVisibility(View.GONE);
        payNet.setVisibility(View.GONE);

        // References are applied in list order; each provider writes to its own panel.
        for(MembershipPaymentStoreResponse.ProviderReferences.ProviderReference providerReference : result.getResponse().getProviderReferences().getReferences()) {
            // An Openpay reference marks its panel to be shown even when it has no barcode URL,
            // but the barcode and reference are filled only when a URL is present.
            if (providerReference.getProviderId().equals(PROVIDER_OPENPAY)) {
                providerSelected = true;

                //Paynet -- Openpay
                if (providerReference.getBarcodeUrl() != null && !providerReference.getBarcodeUrl().isEmpty()) {
                    getImgLoader().displayImage(providerReference.getBarcodeUrl(), providerReference.getBarcodeUrl(), paynetBarcode);
                    paynetReference.setText(providerReference.getReference());
                }
            }

            // The Conekta panel, unlike the Openpay one, becomes visible only when the reference
            // has a barcode URL.
            if (providerReference.getProviderId().equals(PROVIDER_CONEKTA)) {
                //OXXO Pay -- Conekta
                if (providerReference.getBarcodeUrl() != null && !providerReference.getBarcodeUrl().isEmpty()) {
                    getImgLoader().displayImage(providerReference.getBarcodeUrl(), providerReference.getBarcodeUrl(), oxxopayBarcode);
                    oxxopayReference.setText(providerReference.getReference());
                    oxxoPay.setVisibility(View.VISIBLE);
                }
            }

        }

        if(providerSelected) {
            payNet.setVisibility(View.VISIBLE);
        }

        membershipCode.setText(Utils.getStringCardSpaces(result.getResponse().getMembership().getCode()));

        if(result.getResponse().getPhoneNumber() != null) {
            vPhoneNumberInfo.setVisibility(View.VISIBLE);
            // The phone number shows as "+ ", the country code and a space, then the number
            // formatted by Utils.formatPhone; country code 52 gives "+ 52 " followed by the
            // formatted number.
            this.tvPhoneNumber.setText("+ "+result.getResponse().getPhoneNumber().getCountryCode()+" "+Utils.formatPhone(result.getResponse().getPhoneNumber().getNumber()));
        }
    }
}
