/*
 * Shows the membership confirmation screen from the session account: the greeting gets the user's
 * name, the second line gets the email in bold color, and the membership code is shown formatted.
 * Back opens MainActivity.
 */
package mx.prinotor.sixtynite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import mx.prinotor.sixtynite.management.SessionManager;
import mx.prinotor.sixtynite.map.Account;
import mx.prinotor.sixtynite.util.Utils;

public class MembershipCardTPActivity extends AbstractActivity {

    private TextView membershipPaymentCongrat;
    private TextView membershipPaymentCongrat2;
    private TextView membershipCode;


    @Override
    protected void onResume() {
        super.onResume();

        // The tracker screen name is set again on every resume.
        setTrackerInfo("Membership Confirmation");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeContentView(R.layout.activity_membership_card_tp, false, true);

        Account account = SessionManager.getAccount(this);

        membershipPaymentCongrat = (TextView) findViewById(R.id.membership_payment_congrat);
        membershipPaymentCongrat2 = (TextView) findViewById(R.id.membership_payment_congrat2);
        membershipCode = (TextView) findViewById(R.id.membership_code);

        // The "##" placeholder becomes the user's name. Without a name, " ##" is removed with its
        // leading space so no stray gap remains.
        if(account.getName() != null && !account.getName().isEmpty()) {
            membershipPaymentCongrat.setText(membershipPaymentCongrat.getText().toString().replace("##", account.getName()));
        } else {
            membershipPaymentCongrat.setText(membershipPaymentCongrat.getText().toString().replace(" ##", ""));
        }

        // The email is wrapped in a bold, colored font tag and rendered by Html.fromHtml.
        membershipPaymentCongrat2.setText(Html.fromHtml(membershipPaymentCongrat2.getText().toString().replace("##", "<font color=\"#caad47\"><b>" + account.getEmail() + "</b></font>")));
        membershipCode.setText(Utils.getStringCardSpaces(account.getMembership().getCode()));
    }

    /**
     * Back starts MainActivity instead of returning to the previous screen, and super is not
     * called, so this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MembershipCardTPActivity.this, MainActivity.class);
        startActivity(intent);
    }
}
