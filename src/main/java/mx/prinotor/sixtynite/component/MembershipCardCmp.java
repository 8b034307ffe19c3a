/*
 * Shows one membership as a card. Each constructor inflates the card layout into this frame and
 * keeps the owner, code and validity text views. setMembership later fills those views from a
 * Membership, and a field that is null keeps whatever text the layout or an earlier call left.
 */
package mx.prinotor.sixtynite.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.controller.response.Membership;
import mx.prinotor.sixtynite.util.Utils;

public class MembershipCardCmp extends FrameLayout {

    private TextView membershipOwner;
    private TextView membershipCode;
    private TextView membershipValidity;
    private Membership membership;
    /**
     * Formats the expiration date as day, full month name and four-digit year in the device's
     * default locale, so month names follow the device language.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy");

    public MembershipCardCmp(Context context) {
        super(context);
        init(context);
    }

    public MembershipCardCmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MembershipCardCmp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MembershipCardCmp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.cmp_membership_card, this);
        membershipOwner = (TextView) findViewById(R.id.membership_owner);
        membershipCode = (TextView) findViewById(R.id.membership_code);
        membershipValidity = (TextView) findViewById(R.id.membership_validity);
    }

    /**
     * A null membership changes no view. Owner and expiration date are written only when non-null,
     * while the code always goes through Utils.getStringCardSpaces without a check here.
     */
    public void setMembership(Membership membership) {
        this.membership = membership;
        if(this.membership!=null){
            if(membership.getOwner()!=null)
                membershipOwner.setText(membership.getOwner());
            membershipCode.setText(Utils.getStringCardSpaces(membership.getCode()));
            if(membership.getExpirationDate()!=null)
                membershipValidity.setText(sdf.format(membership.getExpirationDate()));
        }
    }

}
