/*
 * Lets the user enter a coupon code and register it with the server. The coupon is registered on
 * its own, or tied to a reservation when the caller passes a non-zero availabilityOptionId. A
 * registered coupon is copied into the stored account's coupons, and the screen finishes with
 * RESULT_OK; for a reservation coupon with status 1, an info dialog is shown first. A server error
 * shows a dialog, and both of its outcomes also finish with RESULT_OK. If no account is stored,
 * account registration is started for result when the screen is created.
 */
package mx.prinotor.sixtynite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.map.Coupon;
import mx.prinotor.sixtynite.service.RegisterCouponService;
import mx.prinotor.sixtynite.service.result.RegisterCouponResult;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;
import mx.prinotor.sixtynite.util.dialog.DialogError;
import mx.prinotor.sixtynite.util.dialog.DialogInfo;

public class AddPromotionActivity extends AbstractActivity implements AsyncTaskCallback {

    private EditText etCoupon;

    /**
     * Read from the launching intent, where a missing extra becomes 0; availabilityOptionId 0
     * marks a coupon that is not tied to a reservation.
     */
    private Integer roomId, availabilityOptionId, reservationPeriodId, paymentType;

    private Loader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_add_promotion, false);

        this.loader = new Loader(this);

        Intent intent = getIntent();
        this.roomId = intent.getIntExtra("roomId", 0);
        this.availabilityOptionId = intent.getIntExtra("availabilityOptionId", 0);
        this.reservationPeriodId = intent.getIntExtra("reservationPeriodId", 0);
        this.paymentType = intent.getIntExtra("paymentType", 0);

        this.etCoupon = (EditText)findViewById(R.id.etCoupon);
        this.etCoupon.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Go action submits; for any other action the listener returns
                // false and leaves it to the default handling.
                if(actionId == EditorInfo.IME_ACTION_GO)
                {
                    registerCoupon();
                    handled = true;
                }
                return handled;
            }
        });

        this.etCoupon.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit puts back the black colour that an empty submit turned red.
                etCoupon.setTextColor(getResources().getColor(R.color.black));
            }
        });

        // Account validation
        if( SessionManager.getAccount(this) == null) {
            Intent intentRegisterAccount = new Intent(this, RegisterAccountActivity.class);
            startActivityForResult(intentRegisterAccount, 1);
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        setTrackerInfo("Add Promotion");
    }

    /**
     * The loader starts before the empty check. A trimmed empty code stops it again at once and
     * turns the field red, without calling the server.
     */
    private void registerCoupon() {
        this.loader.startLoader();

        if( this.etCoupon.getText().toString().trim().length() > 0 ) {

            // Without an availability option, only the code is sent; otherwise the room, option,
            // period and payment type go with it.
            if( this.availabilityOptionId == 0 ) {
                getServiceTaskController().execute(new RegisterCouponService(this, this.etCoupon.getText().toString().trim()), this);
            } else {
                getServiceTaskController().execute(new RegisterCouponService(this, this.etCoupon.getText().toString().trim(), this.availabilityOptionId,this.roomId, this.reservationPeriodId, this.paymentType), this);
            }
        } else {
            this.etCoupon.setTextColor(getResources().getColor(R.color.red));
            this.loader.stopLoader();
        }
    }

    /**
     * Layout click for the apply button; it takes the same path as the keyboard's Go action.
     */
    public void applyCoupon(View view) {
        this.registerCoupon();
    }

    @Override
    public void onTaskSuccess(Result result) {

        this.loader.stopLoader();

        if( result.getError() != null ) {

            // Closing or cancelling the error dialog finishes with RESULT_OK, so the caller gets
            // RESULT_OK even when registration was refused.
            dialog = new DialogError(this, new DialogCallback() {
                @Override
                public void onSuccess() {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onCancel() {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription( result.getError().getMessage());
            dialog.show();
        } else {
            // Only the first returned coupon is copied, so the result must hold at least one. The
            // stored account must exist here, because the coupon is appended to its list.
            RegisterCouponResult registerResult = (RegisterCouponResult)result;
            Account account = SessionManager.getAccount(this);

            Coupon coupon = new Coupon();
            coupon.setId(registerResult.getCoupons().get(0).getId());
            coupon.setCode(registerResult.getCoupons().get(0).getCode());
            coupon.setName(registerResult.getCoupons().get(0).getName());
            coupon.setDescription(registerResult.getCoupons().get(0).getDescription());
            coupon.setType(registerResult.getCoupons().get(0).getType());
            coupon.setValue(registerResult.getCoupons().get(0).getValue());
            coupon.setStatus(registerResult.getCoupons().get(0).getStatus());

            account.getCoupons().add(coupon);

            // Saved back through SessionManager so the new coupon stays with the stored account.
            SessionManager.setAccount(this, account);

            // A coupon not tied to a reservation closes the screen straight away.
            if( this.availabilityOptionId == 0 ) {

                Intent resultIntent = new Intent();
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {

                // Status 1 shows the coupon info dialog, and either outcome of that dialog
                // finishes; any other status finishes at once.
                if( coupon.getStatus() == 1 ) {

                    dialog = new DialogInfo(this, new DialogCallback() {
                        @Override
                        public void onSuccess() {
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }

                        @Override
                        public void onCancel() {
                            Intent resultIntent = new Intent();
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    });
                    dialog.setTitle(getResources().getString(R.string.coupon_info_title));
                    dialog.setDescription( getResources().getString(R.string.coupon_info_desc) );
                    dialog.show();

                } else {
                    Intent resultIntent = new Intent();
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onTaskException(Exception ex) {
        this.loader.stopLoader();

        // Exceptions and connection failures show an error dialog built with only the activity,
        // and the screen stays on the coupon form.
        dialog = new DialogError(this);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription( getResources().getString(R.string.promotions_add_promo_error) );
        dialog.show();
    }

    @Override
    public void onCommunicationFailureException() {
        this.loader.stopLoader();

        dialog = new DialogError(this);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription( getResources().getString(R.string.connection_error) );
        dialog.show();

        this.loader.stopLoader();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
