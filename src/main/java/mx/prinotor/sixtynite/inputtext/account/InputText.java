/*
 * Email-style text field with three display states shown through its compound drawables. The
 * cancel state has gray text, is not focusable by touch, and shows the mail and edit icons. The
 * edit state focuses the field, moves the cursor to the end and shows a close icon. The clear
 * state empties the text and removes the right icon. init must run before any state method,
 * because it loads the icons those methods place. Callers route touches through
 * setInputTextOnTouchListener, test hits with isTouchRight and advance the state with
 * changeRightDrawable.
 */
package mx.prinotor.sixtynite.inputtext.account;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mx.prinotor.sixtynite.R;

public class InputText extends EditText implements View.OnKeyListener, TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Index of the right drawable in the left, top, right, bottom array that getCompoundDrawables
     * returns.
     */
    final int DRAWABLE_RIGHT = 2;
    public final int STATUS_EDIT = 1;
    public final int STATUS_CLEAR = 2;
    public final int STATUS_CANCEL = 3;

    private Context context;
    private Drawable icMail;
    private Drawable icEdit;
    private Drawable closeIcon;
    private int status;


    public InputText(Context context) {
        super(context);
    }

    public InputText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setAttributes(AttributeSet attrs) {

    }

    public InputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAttributes(attrs);
    }

    /**
     * Loads the icons and enters the cancel state, then resets status to 0, so the watcher below
     * stays inactive until setEditState sets STATUS_EDIT.
     */
    public void init() {
        icMail = getResources().getDrawable(R.drawable.ic_mail);
        icEdit = getResources().getDrawable(R.drawable.edit);
        closeIcon = getResources().getDrawable(R.drawable.close);
        cancelState();
        status = 0;

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This branch runs only in edit state: it turns the text black and, once the text
                // is non-empty, puts back the close icon.
                if (status == STATUS_EDIT) {
                    InputText.this.setTextColor(getResources().getColor(R.color.black));
                    if (getText().length() > 0)
                        setEditIcons();
                }
            }
        });
    }


    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Shows the key code as a toast; returning false lets normal key handling continue.
        Toast.makeText(getContext(), "msg " + keyCode, Toast.LENGTH_SHORT).show();
        return false;
    }

    public void setInputTextOnTouchListener(OnTouchListener onTouchListener) {
        setOnTouchListener(onTouchListener);
    }

    /**
     * Returns true when x lies within the right icon's width of the view's right edge. For
     * example, getRight 500 and icon width 48 give true for x from 452 up. It returns false when
     * no right icon is set.
     */
    public boolean isTouchRight(float x) {
        Drawable right = getCompoundDrawables()[DRAWABLE_RIGHT];
        if (right != null && x >= (getRight() - right.getBounds().width())) {
            return true;
        }
        return false;
    }

    public int changeRightDrawable() {
        // Compares bitmaps to tell whether the edit icon is showing, so the right drawable must be
        // a BitmapDrawable. The edit icon leads to edit state, and any other icon leads to clear
        // state.
        if (((BitmapDrawable) getCompoundDrawables()[DRAWABLE_RIGHT]).getBitmap().equals(((BitmapDrawable) icEdit).getBitmap())) {
            setEditState();
            return STATUS_EDIT;
        } else {
            clearState();
            return STATUS_CLEAR;
        }
    }

    public void setEditState() {
        status = STATUS_EDIT;
        this.setFocusableInTouchMode(true);
        this.setSelection(getText().toString().length());
        this.requestFocus();
        this.setCompoundDrawablesWithIntrinsicBounds(icMail, null, closeIcon, null);
    }

    public void cancelState() {
        status = STATUS_CANCEL;
        setTextColor(getResources().getColor(R.color.grayl));
        this.setFocusableInTouchMode(false);
        setDefaultIcons();
        this.clearFocus();
    }

    public void clearState() {
        status = STATUS_CLEAR;
        // status is set before setText, so the watcher skips this change.
        this.setText("", BufferType.EDITABLE);
        this.setCompoundDrawablesWithIntrinsicBounds(icMail, null, null, null);
    }

    public void setDefaultIcons() {
        this.setCompoundDrawablesWithIntrinsicBounds(icMail, null, icEdit, null);
    }

    public void setEditIcons() {
        this.setCompoundDrawablesWithIntrinsicBounds(icMail, null, closeIcon, null);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Consumes only the search action and leaves every other action to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            return true;
        } else
            return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.setSelection(getText().toString().length());
        }
    }
}
