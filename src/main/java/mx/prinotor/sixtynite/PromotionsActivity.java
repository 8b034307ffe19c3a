package mx.prinotor.sixtynite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.List;

import mx.prinotor.sixtynite.asynctask.AsyncTaskCallback;
import mx.prinotor.sixtynite.asynctask.result.Result;
import mx.prinotor.sixtynite.controller.response.Coupon;
import mx.prinotor.sixtynite.loader.Loader;
import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.service.CampaignInfoService;
import mx.prinotor.sixtynite.service.ListCouponsService;
import mx.prinotor.sixtynite.service.result.CampaignInfoResult;
import mx.prinotor.sixtynite.service.result.ListCouponsResult;
import mx.prinotor.sixtynite.util.Utils;
import mx.prinotor.sixtynite.util.dialog.Dialog;
import mx.prinotor.sixtynite.util.dialog.DialogError;

/**
 * Lists the coupons of the account in session and acts as the callback for every coupon-list load;
 * the terms lookup uses its own callback.
 */
public class PromotionsActivity extends AbstractActivity implements AsyncTaskCallback {
    protected Dialog dialog;
    private Loader loader;
    private ViewGroup vgListPromotions;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeContentView(R.layout.activity_promotions, false);

        loader = new Loader(this);

        // Get the account saved in session
        Account account = SessionManager.getAccount(this);

        // With no account in session no request is made, so the list keeps whatever the layout
        // declares.
        if (account != null) {
            loader.startLoader();
            getServiceTaskController().execute(new ListCouponsService(this), this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setTrackerInfo("Promotions");
    }

    @Override
    public void onTaskSuccess(Result result) {
        loader.stopLoader();

        // This cast is sound only because ListCouponsService is the only task that reports back to
        // this activity.
        if (result.getError() == null) {
            // Show list of coupons
            List<Coupon> coupons = ((ListCouponsResult) result).getCoupons();
            showCoupons(coupons);
        }
        else {
            dialog = new DialogError(this, null);
            dialog.setTitle(getResources().getString(R.string.dialog_error));
            dialog.setDescription(result.getError().getMessage());
            dialog.show();
        }
    }

    @Override
    public void onTaskException(Exception exp) {
        loader.stopLoader();
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.general_error));
        dialog.show();
    }

    @Override
    public void onCommunicationFailureException() {
        loader.stopLoader();
        dialog = new DialogError(this, null);
        dialog.setTitle(getResources().getString(R.string.dialog_error));
        dialog.setDescription(getResources().getString(R.string.connection_error));
        dialog.show();
    }

    /**
     * Shows the list of coupons in a linear layout using the promotion component
     * @param coupons list of promotions
     */
    private void showCoupons(List<Coupon> coupons) {

        // Get the container which contains the list of promotions
        vgListPromotions = findViewById(R.id.listPromotions);
        // Cleared first so a reload after adding a promotion replaces the rows instead of
        // appending duplicates.
        vgListPromotions.removeAllViews();

        // Inflater used to create custom component
        LayoutInflater inflater = getLayoutInflater();

        for (Coupon coupon : coupons) {

            // Get the promotion component
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.promotion, null);

            // Get the name of the promotion and place the text
            TextView tvName = viewGroup.findViewById(R.id.tvName);
            tvName.setText(coupon.getName());

            // Get the description of the promotion and place the text
            TextView tvDescription = viewGroup.findViewById(R.id.tvDescription);
            tvDescription.setText(coupon.getDescription());

            // Get the price or percentage of discount and place the text
            TextView tvValue = viewGroup.findViewById(R.id.tvValue);
            String sValue;
            // Type 1 is shown as a money amount with two decimals, any other type as a whole
            // percentage, rounded half up; for example, a value of 150 gives "$ 150.00", 49.9 gives
            // "$ 49.90" and 15 gives "15%".
            if (coupon.getType() == 1) {
                sValue = "$ " + new BigDecimal(coupon.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            else {
                sValue = new BigDecimal(coupon.getValue()).setScale(0, BigDecimal.ROUND_HALF_UP) + "%";
            }
            tvValue.setText(sValue);

            // Get the description container and store the campaign id in the tag
            View linearLayout = viewGroup.findViewById(R.id.llDescription);
            // clickOnTerms casts the tag of the view it receives to Integer, so the id stored here
            // has to be an Integer or null.
            linearLayout.setTag(coupon.getCampaignId());

            // Add the promotion to the container
            vgListPromotions.addView(viewGroup);

            // Aádir un separador entre cuarto y cuarto
            viewGroup = (ViewGroup) inflater.inflate(R.layout.room_divider, null);
            // The divider is inflated without a parent, so the layout_ attributes of its root are
            // ignored and the width and 10-unit height must be set here.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.getDPI(10, getMetrics()));
            viewGroup.setLayoutParams(layoutParams);
            vgListPromotions.addView(viewGroup);
        }
    }

    /**
     * A view without a tag does nothing; when the campaign or its terms come back null, the loader
     * stops and no screen opens.
     */
    public void clickOnTerms(View view) {
        // Get the campaign id when the terms and conditions message is pushed
        Integer campaignId = (Integer) view.getTag();

        if (campaignId != null) {
            loader.startLoader();
            // A separate callback keeps this result away from onTaskSuccess above, which would
            // cast it to ListCouponsResult.
            getServiceTaskController().execute(new CampaignInfoService(this, campaignId), new AsyncTaskCallback() {
                @Override
                public void onTaskSuccess(Result result) {
                    CampaignInfoResult campaignInfoResult = (CampaignInfoResult) result;
                    if (campaignInfoResult.getCampaign() != null && campaignInfoResult.getCampaign().getTerm() != null) {
                        // Display terms and conditions
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("page_data", campaignInfoResult.getCampaign().getTerm());
                        intent.putExtra("page_title", getResources().getString(R.string.terms_and_conditions));

                        context.startActivity(intent);
                    }
                    loader.stopLoader();
                }

                @Override
                public void onTaskException(Exception exp) {
                    loader.stopLoader();
                }

                @Override
                public void onCommunicationFailureException() {
                    loader.stopLoader();
                }
            });
        }

    }

    public void addPromotion(View view) {
        // Show the add promotion screen
        Intent intent = new Intent(this, AddPromotionActivity.class);
        // Request code 1 is the one onActivityResult checks for to reload the list.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Add Promotion
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Account account = SessionManager.getAccount(this);
            if (account != null) {
                getServiceTaskController().execute(new ListCouponsService(this), this);
            }
        }
    }

    /**
     * The view must contain both llDescription and ivArrow; any state other than VISIBLE,
     * including INVISIBLE, is treated as collapsed and expands.
     */
    public void tooglePromotion(View view) {
        // Get the correspondent components
        View linearLayout = view.findViewById(R.id.llDescription);
        ImageView imageView = view.findViewById(R.id.ivArrow);

        if (linearLayout.getVisibility() == View.VISIBLE) {
            linearLayout.setVisibility(View.GONE);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_down));
        }
        else {
            linearLayout.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_up));
        }
    }

    @Override
    public void clickOnSpace(View view) {}
}
