/*
 * Builds a membership modal on top of Modal. Each constructor runs the base setup, then init()
 * styles the icon and buttons and inflates a body layout. That body is filled with the discount,
 * validity date and code, then appended to the modal body. The text is fixed once, so the values
 * must be set before init() runs.
 */
package mx.prinotor.sixtynite.util.modal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.util.dialog.DialogCallback;

/**
 * This is a class used to open modal window's like a Standard Dialog,
 * showing the membership details.
 *
 * @see mx.prinotor.sixtynite.util.modal.Modal
 */
public class ModalMembershipInfo extends Modal {

    /**
     * Formats the validity as day, abbreviated month and year; as a field initializer it is ready
     * before any constructor body calls init().
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

    private String code;
    private Date validity;
    private int discount;

    /**
     * With this or the two-argument constructor no values are set, so the body shows "0%", an
     * empty validity and a null code.
     */
    public ModalMembershipInfo(Context context) {
        super(context, null);
        init();
    }

    public ModalMembershipInfo(Context context, DialogCallback dialogCallback) {
        super(context, dialogCallback);
        init();
    }

    public ModalMembershipInfo(Context context, DialogCallback dialogCallback, String code, Date validity, int discount) {
        super(context, dialogCallback);

        // Assigned before init() because init() copies them into the body views once and nothing
        // refreshes them afterwards.
        this.code = code;
        this.validity = validity;
        this.discount = discount;


        init();
    }

    private void init() {
        // The Icon
        getImage().setBackgroundResource(R.drawable.ic_dialog_membership);

        // Both buttons get the gold tint and Cancel is hidden; callers can reveal it with
        // enableCancelButton().
        int COLOR = Color.rgb(224, 177, 57);
        getButtonOK().getBackground().setColorFilter(COLOR, PorterDuff.Mode.SRC_ATOP);
        getButtonCancel().getBackground().setColorFilter(COLOR, PorterDuff.Mode.SRC_ATOP);
        getButtonCancel().setVisibility(View.GONE);

        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup v = (ViewGroup) vi.inflate(R.layout.modal_body_membership, null);

        ((TextView)v.findViewById(R.id.membership_discount)).setText(discount+"%");
        ((TextView)v.findViewById(R.id.membership_validity)).setText(validity != null ? sdf.format(validity) : "");
        ((TextView)v.findViewById(R.id.membership_code)).setText(code);

        // The view is appended, not swapped in, so a second init() call would add a second body.
        setBodyContent(v);
    }
}
