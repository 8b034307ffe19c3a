/*
 * A card-entry EditText that shows the brand's icon at its left edge and, in the trash variant, a
 * delete icon at its right, and records the brand code it was last given. It asks the keyboard for
 * digits with a Done action through its own input connection, and blocks the text-selection action
 * menu. init loads the icons and has to run before the icon updates: until then the icon fields
 * are null and the updates clear the icons instead.
 */
package mx.prinotor.sixtynite.inputtext.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import mx.prinotor.sixtynite.R;
import mx.prinotor.sixtynite.util.InputConnectionAccomodatingLatinIMETypeNullIssues;

public class InputText extends AppCompatEditText implements android.view.View.OnKeyListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Brand codes shared with InputCardControl. The value 0, which has no constant, means no
     * recognized brand.
     */
    public static final int VISA_CARD = 1;
    public static final int MASTER_CARD = 2;
    public static final int AMERICAN_EXPRESS = 3;
    public static final int CASH_PAYMENT = 4;
    private Drawable ic_card;
    private Drawable ic_card_master;
    private Drawable ic_card_visa;
    private Drawable ic_card_amex;
    private Drawable ic_cash_payment;
    private Drawable ic_card_scv;
    private Drawable ic_trash;
    private int paymentCardType;

    public InputText(Context context) {
        super(context);
    }

    public InputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(attrs);
    }

    /**
     * Besides loading the icons, it resets the type to 0 and clears the text, which runs any text
     * watcher that is already attached.
     */
    public void init() {

        ic_card_scv = getResources().getDrawable(R.drawable.credit_card_csv_lg);
        ic_card = getResources().getDrawable(R.drawable.ic_card);
        ic_card_visa = getResources().getDrawable(R.drawable.credit_card_visa);
        ic_card_master = getResources().getDrawable(R.drawable.credit_card_master);
        ic_card_amex = getResources().getDrawable(R.drawable.credit_card_amex);
        ic_trash = getResources().getDrawable(R.drawable.trash);
        ic_cash_payment = getResources().getDrawable(R.mipmap.ic_money);
        paymentCardType = 0;
        setText("", TextView.BufferType.EDITABLE);

        // Disable the copy/paste selection menu
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning false here stops the action mode from starting, so no cut, copy or
                // paste menu appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });

    }//init

    /**
     * Shows the key code as a toast and returns false, leaving the key unconsumed. It runs only
     * where this object is registered as a key listener.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Toast.makeText(getContext(), "msg " + keyCode, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns true when x is at or past the right edge minus half the right icon's width. With
     * getRight() at 500 and a 48-pixel icon, the threshold is 500 - 48 + 24 = 476. Returns false
     * when there is no right icon.
     */
    public boolean isTouchRight(float touchPointx) {

        Drawable[] drawables = getCompoundDrawables();
        boolean isInsideX = false;

        if (drawables[DRAWABLE_RIGHT] != null) {

            if (touchPointx >= (getRight()
                    - drawables[DRAWABLE_RIGHT]
                    .getBounds().width() + drawables[DRAWABLE_RIGHT].getBounds().width() / 2)) {
                isInsideX = true;
            }

        }
        return isInsideX;
    }

    public void setDefaultIcons() {
        setCompoundDrawablesWithIntrinsicBounds(ic_card, null, null, null);
    }

    /**
     * Stores the type and puts the matching icon on the left, with none on the other sides. A code
     * outside 0 to 4 is stored but leaves the icons as they are.
     */
    public void updateCompoundDrawablesAndType(int cardType) {
        paymentCardType = cardType;

        if (paymentCardType == 0) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card, null, null, null);
        } else if (paymentCardType == VISA_CARD) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card_visa, null, null, null);
        } else if (paymentCardType == MASTER_CARD) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card_master, null, null, null);
        } else if (paymentCardType == AMERICAN_EXPRESS) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card_amex, null, null, null);
        } else if (paymentCardType == CASH_PAYMENT) {
            setCompoundDrawablesWithIntrinsicBounds(ic_cash_payment, null, null, null);
        }
    }

    /**
     * Like updateCompoundDrawablesAndType, but adds the trash icon on the right, where
     * isTouchRight can detect a touch on it. Cash payment gets no trash icon.
     */
    public void updateCompoundDrawablesAndTrash(int cardType) {
        paymentCardType = cardType;
        if (paymentCardType == 0) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card, null, ic_trash, null);
        } else if (paymentCardType == VISA_CARD) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card_visa, null, ic_trash, null);
        } else if (paymentCardType == MASTER_CARD) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card_master, null, ic_trash, null);
        } else if (paymentCardType == AMERICAN_EXPRESS) {
            setCompoundDrawablesWithIntrinsicBounds(ic_card_amex, null, ic_trash, null);
        } else if (paymentCardType == CASH_PAYMENT){
            setCompoundDrawablesWithIntrinsicBounds(ic_cash_payment, null, null, null);
        }
    }

    /**
     * super is not called, so the keyboard sees only these settings: number input and a Done
     * action, whatever the layout asked for.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnectionAccomodatingLatinIMETypeNullIssues connection =
                new InputConnectionAccomodatingLatinIMETypeNullIssues(this,
                        false);
        outAttrs.actionLabel = null;
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return connection;
    }

    public int changeRightDrawable() {
        return 1;
    }

    /**
     * The last type passed to an update method, or 0 after init.
     */
    public int getPaymentCardType(){return paymentCardType;}

    /**
     * Moves the caret to the end when the view gains focus, where this object is registered as the
     * focus listener.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            setSelection(getText().toString().length());
        }
    }

    private void setAttributes(AttributeSet attrs) {
    }

    public void setEditState() {
    }

    public void cancelState() {
    }

    /**
     * Reports only the search action as handled. Any other action, including Done, returns false
     * so default handling goes ahead.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean state = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            state = true;
        }
        return state;
    }

    /**
     * Index of the right-hand entry in getCompoundDrawables, which orders them left, top, right,
     * bottom.
     */
    final int DRAWABLE_RIGHT = 2;
}
