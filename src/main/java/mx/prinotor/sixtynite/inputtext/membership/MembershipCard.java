/*
 * Membership-code field that requires the prefix "69". With any other prefix, a third character
 * cuts the text back to two characters, and two wrong characters turn the text red. Spaces are
 * inserted after the fourth and eighth digits. All checks run in one watcher that also rewrites
 * the text with setText, which re-enters the watcher. lastLength, stored at the end of each pass,
 * tells typing apart from deleting.
 */
package mx.prinotor.sixtynite.inputtext.membership;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import mx.prinotor.sixtynite.R;

public class MembershipCard extends AppCompatEditText {


    private Context context;
    /**
     * Text length after the previous watcher pass, compared with the new length to detect typing
     * or a one-character deletion.
     */
    int lastLength = 0;

    public MembershipCard(Context context) {
        super(context);
        init(context);
    }


    public MembershipCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MembershipCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        this.context = context;
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = editable.toString().length();
                // For example, "703" becomes "70" and the cursor moves to the end.
                if (length > 2 && !MembershipCard.this.getText().toString().startsWith("69")) {
                    MembershipCard.this.setText(MembershipCard.this.getText().toString().substring(0, 2), BufferType.EDITABLE);
                    MembershipCard.this.setSelection(MembershipCard.this.getText().length());
                }
                // A single character such as "7" is not marked yet, while "70" turns red.
                if (length > 1 && !MembershipCard.this.getText().toString().startsWith("69")) {
                    MembershipCard.this.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    MembershipCard.this.setTextColor(context.getResources().getColor(R.color.background_front));
                }
                // Typing to length 4 or 9 appends a space ("6912" becomes "6912 "). Deleting a
                // space (one character less than before) leaves length 4 or 9 and drops the digit
                // before it, so "6912" becomes "691".
                if (length == 4 || length == 9) {
                    if (editable.toString().length() > lastLength) {
                        MembershipCard.this.setText(MembershipCard.this.getText().toString() + " ", BufferType.EDITABLE);
                        MembershipCard.this.setSelection(MembershipCard.this.getText().length());
                    } else if (editable.toString().length() == lastLength - 1) {
                        MembershipCard.this.setText(MembershipCard.this.getText().toString().substring(0, editable.toString().length() - 1), BufferType.EDITABLE);
                        MembershipCard.this.setSelection(MembershipCard.this.getText().length());
                    }
                }
                // Read after any setText above, so the next pass compares against the text
                // actually shown.
                lastLength = MembershipCard.this.getText().toString().length();
            }
        });
    }

    /**
     * Strips the group spaces, so "6912 3456" returns "69123456".
     */
    public String getMembershipCode() {
        return getText().toString().replace(" ", "");
    }
}
